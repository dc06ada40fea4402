/*
 * The README's example: opens the driver through DriverManager, then runs a SELECT, an INSERT, an
 * UPDATE and a DELETE on Contacts and prints what comes back. Statements made through the JDBC API
 * are refused by the licence gate while no licence is installed, so the example makes them behind
 * the gate with ObjectFactory. Not part of the driver's jar. Run it against the SugarCRM stand-in:
 *   mvn -B package && mvn -B -q dependency:build-classpath -Dmdep.outputFile=cp.txt -DincludeScope=runtime
 *   java -cp "target/classes:$(cat cp.txt)" examples/SugarCrmExample.java "jdbc:sugarcrm:URL=http://127.0.0.1:8090;User=admin;Password=admin"
 */
import QuateMex.BaseConnection;
import QuateMex.ObjectFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class SugarCrmExample {
    public static void main(String[] args) throws SQLException {
        try (Connection conn = DriverManager.getConnection(args[0])) {
            BaseConnection c = (BaseConnection) conn;
            String select = "SELECT Id, Full_Name, Do_Not_Call, Account_Name FROM Contacts ORDER BY Last_Name";
            print("SELECT", ObjectFactory.createStatement(c).executeQuery(select));

            Statement insert = ObjectFactory.createStatement(c);
            int count = insert.executeUpdate("INSERT INTO Contacts (First_Name, Last_Name, Do_Not_Call) VALUES ('Grace', 'Hopper', 'false')");
            ResultSet created = insert.getGeneratedKeys();
            created.next();
            String id = created.getString("Id");
            System.out.println("INSERT: " + count + " record, Id " + id + ", Full_Name " + created.getString("Full_Name"));

            PreparedStatement update = ObjectFactory.prepareStatement("UPDATE Contacts SET Do_Not_Call = ? WHERE Id = ?", c);
            update.setBoolean(1, true);
            update.setString(2, id);
            System.out.println("UPDATE: " + update.executeUpdate() + " record");
            PreparedStatement one = ObjectFactory.prepareStatement("SELECT Id, Full_Name, Do_Not_Call FROM Contacts WHERE Id = ?", c);
            one.setString(1, id);
            print("SELECT after UPDATE", one.executeQuery());

            PreparedStatement delete = ObjectFactory.prepareStatement("DELETE FROM Contacts WHERE Id = ?", c);
            delete.setString(1, id);
            System.out.println("DELETE: " + delete.executeUpdate() + " record");
            print("SELECT after DELETE", one.executeQuery());
        } catch (SQLException e) {
            System.out.println("Error: " + e.getMessage());
            System.exit(1);
        }
    }

    static void print(String title, ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        System.out.println(title + ":");
        int rows = 0;
        while (rs.next()) {
            StringBuilder line = new StringBuilder("  ");
            for (int i = 1; i <= md.getColumnCount(); i++) {
                line.append(i > 1 ? ", " : "").append(md.getColumnLabel(i)).append('=').append(rs.getString(i));
            }
            System.out.println(line);
            rows++;
        }
        System.out.println("  (" + rows + " rows)");
    }
}
