package QuateMex;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The SQLite cache files: open, one transaction from initialize to close, and the SQL of the
 * tables whose columns are all text. Names are quoted; values go in as parameters.
 */
class DbUtil
{
    static DbConnection open(String fileName) throws SQLException, ClassNotFoundException
    {
        Class.forName("org.sqlite.JDBC");
        return new DbConnection(DriverManager.getConnection("jdbc:sqlite:" + fileName));
    }

    /** Starts the transaction that close ends. */
    static void initialize(DbConnection db) throws SQLException
    {
        db.connection.setAutoCommit(false);
    }

    /** Commits the work (rolls it back after a failed change) and closes; null is ignored. */
    static void close(DbConnection db) throws FunctionException
    {
        if (db == null)
            return;
        try
        {
            db.closeStatement();
            if (!db.connection.getAutoCommit())
            {
                if (db.failed)
                    db.connection.rollback();
                else
                    db.connection.commit();
            }
        }
        catch (SQLException e)
        {
            throw new FunctionException("rsb:cache", "Cannot save the cache: " + e.getMessage(), e);
        }
        finally
        {
            try
            {
                db.connection.close();
            }
            catch (SQLException ignore)
            {
                // the connection is gone either way
            }
        }
    }

    static boolean tableExists(DbConnection db, String table) throws SQLException
    {
        try (PreparedStatement s = db.connection.prepareStatement(
                "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE"))
        {
            s.setString(1, table);
            try (ResultSet r = s.executeQuery())
            {
                return r.next();
            }
        }
    }

    static void dropTable(DbConnection db, String table) throws SQLException
    {
        db.run("DROP TABLE IF EXISTS " + quote(table));
    }

    static void createTable(DbConnection db, Vector columns, String table) throws SQLException
    {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(table)).append(" (");
        for (int i = 0; i < columns.size(); i++)
            sql.append(i > 0 ? ", " : "").append(quote((String)columns.get(i))).append(" TEXT");
        db.run(sql.append(")").toString());
    }

    /** Every row of table, or those that fit the given condition. */
    static String selectSql(String table, String where)
    {
        return "SELECT * FROM " + quote(table) + (where == null ? "" : " WHERE " + where);
    }

    static String insertSql(String table, Vector columns)
    {
        StringBuilder names = new StringBuilder(), marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++)
        {
            names.append(i > 0 ? ", " : "").append(quote((String)columns.get(i)));
            marks.append(i > 0 ? ", ?" : "?");
        }
        return "INSERT INTO " + quote(table) + " (" + names + ") VALUES (" + marks + ")";
    }

    private static String quote(String name)
    {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
