package QuateMex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Metadata, queries, changes, login and logging through the driver as a JDBC client joins it
 * (DriverManager, DatabaseMetaData, and ObjectFactory statements behind the licence gate), against
 * the SugarCRM stand-in.
 */
class SugarCrmDriverTest {
    /**
     * Ids of the seeded Acme Corp and Globex accounts, as the tests themselves show: ACME reads
     * back with 250 employees, and a contact given GLOBEX shows the account name Globex.
     */
    static final String ACME = "a0000000-0000-4000-8000-000000000001", GLOBEX = "a0000000-0000-4000-8000-000000000002";

    /**
     * JUnit gives each test a fresh folder here and removes it afterwards; tests use it for the
     * log file and for the AuthSettingsLocation folder.
     */
    @TempDir
    Path dir;

    static Connection open(String more) throws SQLException {
        return DriverManager.getConnection(StandIn.url() + more);
    }

    static String login(String password) {
        return "jdbc:sugarcrm:URL=" + StandIn.base() + ";User=admin;Password=" + password;
    }

    /** Runs SQL behind the licence gate: a SELECT gives its rows as "a|b", anything else its update count. */
    static List<String> run(Connection c, String sql, Object... params) throws SQLException {
        PreparedStatement ps = ObjectFactory.prepareStatement(sql, (BaseConnection) c);
        // JDBC parameter indexes start at 1, so params[0] binds the first '?'.
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        // execute() returning false means the first result is an update count, e.g. a DELETE of
        // one record gives ["1"].
        if (!ps.execute()) return List.of("" + ps.getUpdateCount());
        return rows(ps.getResultSet(), null);
    }

    static List<String> rows(ResultSet rs, String column) throws SQLException {
        List<String> out = new ArrayList<>();
        while (rs.next()) {
            // The "" + turns a SQL NULL into the text "null"; passing a null String straight to
            // the StringBuilder constructor would throw NullPointerException.
            StringBuilder sb = new StringBuilder("" + (column == null ? rs.getString(1) : rs.getString(column)));
            // The column == null test sits in the loop condition, so a named column gives exactly
            // one value per row and only the unnamed form joins every column.
            for (int i = 2; column == null && i <= rs.getMetaData().getColumnCount(); i++) sb.append('|').append(rs.getString(i));
            out.add(sb.toString());
        }
        return out;
    }

    /**
     * Opens and closes its own connection. A refused login surfaces as the SQLException thrown
     * here, which the login tests catch.
     */
    static List<String> tables(String url) throws SQLException {
        try (Connection c = DriverManager.getConnection(url)) {
            return rows(c.getMetaData().getTables(null, null, "%", null), "TABLE_NAME");
        }
    }

    /**
     * Fails the test unless an SQLException is thrown, and gives back its message for an exact
     * comparison.
     */
    static String error(Executable e) {
        return assertThrows(SQLException.class, e).getMessage();
    }

    /** Inserts a contact; gives the id the server made. */
    static String insert(Connection c, String values) throws SQLException {
        Statement st = ObjectFactory.createStatement((BaseConnection) c);
        // Last_Name is always given because the server refuses a contact without it
        // (missing_parameter, see serverErrorsReachTheCaller).
        assertEquals(1, st.executeUpdate("INSERT INTO Contacts (First_Name, Last_Name) VALUES " + values));
        // The generated-keys result set holds the server-made id under the column "Id".
        ResultSet keys = st.getGeneratedKeys();
        assertTrue(keys.next());
        return keys.getString("Id");
    }

    @Test
    void tablesAreTheModules() throws SQLException {
        assertEquals(List.of("Accounts", "Contacts"), tables(StandIn.url()));
    }

    @Test
    void columnsHaveTheMappedTypesAndIdIsTheKey() throws SQLException {
        try (Connection c = open("")) {
            ResultSet rs = c.getMetaData().getColumns(null, null, "Accounts", "%");
            List<String> cols = new ArrayList<>();
            // Each column becomes one line, "name type size digits nullable", so one list
            // comparison covers all five attributes.
            while (rs.next()) cols.add(rs.getString("COLUMN_NAME") + " " + rs.getString("TYPE_NAME") + " " + rs.getInt("COLUMN_SIZE")
                    + " " + rs.getInt("DECIMAL_DIGITS") + " " + rs.getString("IS_NULLABLE"));
            assertEquals(List.of("Id string 36 0 NO", "Name string 150 0 NO", "Date_Entered datetime 255 0 YES", "Date_Modified datetime 255 0 YES",
                    "Description string 2048 0 YES", "Industry string 50 0 YES", "Employees int 11 0 YES", "Annual_Revenue double 18 2 YES",
                    "Is_Partner boolean 1 0 YES"), cols);
            // Contacts has Id as its single primary-key column too, not only Accounts.
            assertEquals(List.of("Id"), rows(c.getMetaData().getPrimaryKeys(null, null, "Contacts"), "COLUMN_NAME"));
        }
    }

    @Test
    void selectFiltersOrdersLimitsAndTypesItsValues() throws SQLException {
        try (Connection c = open("")) {
            // Technology matches Initech (80) and Stark (5000), and >= 1000 matches Globex (1200)
            // and Stark. Ordered by employees descending this is Stark, Globex, Initech, and LIMIT
            // 2 drops Initech.
            assertEquals(List.of("Stark Industries|5000", "Globex|1200"), run(c, "SELECT Name, Employees FROM Accounts "
                    + "WHERE Industry = 'Technology' OR Employees >= 1000 ORDER BY Employees DESC LIMIT 2"));
            PreparedStatement ps = ObjectFactory.prepareStatement("SELECT * FROM Accounts WHERE Id = ?", (BaseConnection) c);
            ps.setString(1, ACME);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            // Typed getters on the stored values: 1500000.50 reads back as the double 1500000.5,
            // and the stored 2024-01-15T09:30:00 comes back as that instant in UTC.
            assertEquals(250, rs.getInt("Employees"));
            assertEquals(1500000.5, rs.getDouble("Annual_Revenue"));
            assertTrue(rs.getBoolean("Is_Partner"));
            assertEquals(Instant.parse("2024-01-15T09:30:00Z"), rs.getTimestamp("Date_Entered").toInstant());
            // Acme has no description, so the column gives SQL NULL.
            assertNull(rs.getString("Description"));
            assertFalse(rs.next());
        }
    }

    @Test
    void eachFilterOperatorFamily() throws SQLException {
        try (Connection c = open("")) {
            // Every account query below starts with this date bound, so each case is ANDed with it
            // and only records entered before 2025 count.
            String q = "SELECT Name FROM Accounts WHERE Date_Entered < '2025-01-01' AND ";
            // Both spellings of not-equal work: dropping Technology (Initech, Stark) and Energy
            // (Globex) leaves Acme and Umbrella.
            assertEquals(List.of("Acme Corp", "Umbrella Corp"), run(c, q + "Industry <> 'Technology' AND Industry != 'Energy' ORDER BY Name"));
            // The strict > leaves out Initech's 80, <= keeps Globex's 1200, and Umbrella's null
            // employee count matches neither bound.
            assertEquals(List.of("Acme Corp", "Globex"), run(c, q + "Employees > 80 AND Employees <= 1200 ORDER BY Name"));
            // The strict < 250 leaves out Acme, so only Initech's 80 remains.
            assertEquals(List.of("Initech"), run(c, q + "Employees >= 80 AND Employees < 250"));
            // LIKE ignores case: 'ac%' finds Acme Corp, '%EX' finds Globex and '%dust%' finds
            // Stark Industries.
            assertEquals(List.of("Acme Corp", "Globex", "Stark Industries"),
                    run(c, q + "(Name LIKE 'ac%' OR Name LIKE '%EX' OR Name LIKE '%dust%') ORDER BY Name"));
            assertEquals(List.of("Umbrella Corp"), run(c, q + "Employees IS NULL"));
            // Last_Name orders Jones before Smith, so Bob comes first even though the Alice
            // condition is written first.
            assertEquals(List.of("Bob Jones", "Alice Smith"), run(c, "SELECT Full_Name FROM Contacts "
                    + "WHERE (First_Name = 'Alice' AND Last_Name = 'Smith') OR Last_Name = 'Jones' ORDER BY Last_Name"));
            // Four accounts have revenue, but only Acme is a partner; the text 'true' is compared
            // against the boolean field.
            assertEquals(List.of("Acme Corp"), run(c, q + "Annual_Revenue IS NOT NULL AND Is_Partner = 'true'"));
            assertEquals(List.of("Globex", "Umbrella Corp"), run(c, q + "Industry IN ('Energy', 'Healthcare') ORDER BY Name"));
            // NOT IN drops Technology and Energy, leaving Manufacturing (Acme) and Healthcare
            // (Umbrella).
            assertEquals(List.of("Acme Corp", "Umbrella Corp"), run(c, q + "Industry NOT IN ('Technology', 'Energy') ORDER BY Name"));
        }
    }

    @Test
    void parametersAndPagingAcrossNextOffset() throws SQLException {
        try (Connection c = open("")) {
            // Parameters bind in order: '%Corp' finds Acme Corp and Umbrella Corp, and IN (Energy,
            // Manufacturing) adds Globex (Acme is already in), giving three names.
            assertEquals(List.of("Acme Corp", "Globex", "Umbrella Corp"), run(c, "SELECT Name FROM Accounts WHERE Date_Entered < ? "
                    + "AND (Name LIKE ? OR Industry IN (?, ?)) ORDER BY Name", "2025-01-01", "%Corp", "Energy", "Manufacturing"));
            // The stand-in gives at most 3 records a page, like SugarCRM's max_record_fetch_size.
            String all = "SELECT Name FROM Accounts WHERE Date_Entered < '2025-01-01' ORDER BY Date_Entered";
            // Five rows at three a page need two pages, so getting all five shows the second page
            // was fetched too.
            assertEquals(List.of("Acme Corp", "Globex", "Initech", "Umbrella Corp", "Stark Industries"), run(c, all));
            // LIMIT 4 takes three rows from the first page and one from the second.
            assertEquals(List.of("Acme Corp", "Globex", "Initech", "Umbrella Corp"), run(c, all + " LIMIT 4"));
        }
    }

    @Test
    void whereOnARelateColumnIsRefused() throws SQLException {
        try (Connection c = open("")) {
            // Account_Name is a relate column, computed from Account_Id, and filtering on it is
            // refused with a message that names the id column to use instead.
            assertTrue(error(() -> run(c, "SELECT Full_Name FROM Contacts WHERE Account_Name = 'Acme Corp'"))
                    .contains("Use [account_id] instead of [account_name] in the WHERE clause."));
            // Alice and Bob both belong to Acme; ordering by Last_Name puts Jones first.
            assertEquals(List.of("Bob Jones", "Alice Smith"), run(c, "SELECT Full_Name FROM Contacts WHERE Account_Id = ? ORDER BY Last_Name", ACME));
        }
    }

    @Test
    void insertCreatesTheRecordWithFormattedValues() throws SQLException {
        try (Connection c = open("")) {
            Statement st = ObjectFactory.createStatement((BaseConnection) c);
            assertEquals(1, st.executeUpdate("INSERT INTO Contacts (First_Name, Last_Name, Birthdate, Do_Not_Call, Account_Id) "
                    + "VALUES ('Zoe', 'Inserted', '2001-2-3', 'yes', '" + GLOBEX + "')"));
            ResultSet keys = st.getGeneratedKeys();
            assertTrue(keys.next());
            ResultSet rs = ObjectFactory.createStatement((BaseConnection) c)
                    .executeQuery("SELECT Full_Name, Birthdate, Do_Not_Call, Account_Name FROM Contacts WHERE Id = '" + keys.getString("Id") + "'");
            assertTrue(rs.next());
            assertEquals("Zoe Inserted", rs.getString(1));
            assertEquals("2001-02-03", rs.getDate(2).toString());
            assertTrue(rs.getBoolean(3));
            assertEquals("Globex", rs.getString(4));
        }
    }

    @Test
    void updateChangesTheRecordOfTheIdAndSendsNoBlankValue() throws SQLException {
        try (Connection c = open("")) {
            String id = insert(c, "('Ann', 'Before')");
            // The blank First_Name is not sent, so the stored "Ann" survives; the numeric 1
            // becomes true for Do_Not_Call; and the count is 1 for the one record.
            assertEquals(List.of("1"), run(c, "UPDATE Contacts SET First_Name = '', Last_Name = ?, Do_Not_Call = 1 WHERE Id = ?", "After", id));
            assertEquals(List.of("Ann|After|true"), run(c, "SELECT First_Name, Last_Name, Do_Not_Call FROM Contacts WHERE Id = ?", id));
        }
    }

    @Test
    void deleteRemovesTheRecordOfTheIdAndNeedsAnId() throws SQLException {
        try (Connection c = open("")) {
            String id = insert(c, "('Del', 'Gone')");
            // A DELETE keyed by anything other than Id is refused before any request is made.
            assertEquals("The id must be specified to perform a DELETE", error(() -> run(c, "DELETE FROM Contacts WHERE Last_Name = 'Gone'")));
            assertEquals(List.of("1"), run(c, "DELETE FROM Contacts WHERE Id = ?", id));
            assertEquals(List.of(), run(c, "SELECT Id FROM Contacts WHERE Id = ?", id));
            // Deleting the same id a second time reaches the server, and its not_found answer is
            // passed on as "Server error: code: message".
            assertEquals("Server error: not_found: Could not find record: " + id + " in module: Contacts",
                    error(() -> run(c, "DELETE FROM Contacts WHERE Id = ?", id)));
        }
    }

    @Test
    void loginErrors() {
        // No User in the URL, so the login is refused with this message.
        assertEquals("User and Password must be set to connect to Sugar CRM.", error(() -> tables("jdbc:sugarcrm:URL=" + StandIn.base() + ";Password=admin")));
        // No URL property, so the request is refused with this message.
        assertEquals("The URL must be set for all requests to Sugar CRM", error(() -> tables("jdbc:sugarcrm:User=admin;Password=admin")));
        // The password contains a quote and a backslash. Getting the server's invalid_grant rather
        // than its "Invalid JSON in the request body." shows the password was escaped into the
        // JSON login body.
        assertEquals("Failed to authenticate with Sugar CRM. Server error: invalid_grant: The username or password you entered is not valid.",
                error(() -> tables(login("wr\"o\\ng"))));
    }

    @Test
    void tokenOfTheSameLoginIsReusedInMemory() throws SQLException {
        // This first call logs in as admin and keeps the token for the later calls in this test.
        assertEquals(2, tables(StandIn.url()).size());
        // Same login, a URL without the REST API: the token kept is used and the answer is not JSON.
        String noApi = "jdbc:sugarcrm:URL=" + StandIn.base() + "/none;User=admin;Password=admin";
        assertEquals("Invalid JSON response. Please check that your SugarCRM version is 7.0 or later.", error(() -> tables(noApi)));
        // Another client id is another login: its token request meets the 404.
        assertEquals("Failed to authenticate with Sugar CRM: 404 Not Found - Please check that your SugarCRM version is 7.0 or later.",
                error(() -> tables(noApi + ";OAuthClientId=other")));
    }

    @Test
    void isValidLogsIn() throws SQLException {
        // Opening with a wrong password does not throw here, so the login is tried only later;
        // isValid is what reports it.
        try (Connection good = open(""); Connection bad = DriverManager.getConnection(login("wrong"))) {
            assertTrue(good.isValid(5));
            assertFalse(bad.isValid(5));
        }
    }

    @Test
    void logfileGetsRequestAndErrorLinesAndVerbosityGatesTheRest() throws Exception {
        Path log = dir.resolve("driver.log");
        // Logfile alone uses the default verbosity, which the assertions below show lets level-3
        // lines through but not level-5 lines.
        try (Connection c = open(";Logfile=" + log)) {
            String id = insert(c, "('Log', 'Line')");
            run(c, "DELETE FROM Contacts WHERE Id = ?", id);
            error(() -> run(c, "DELETE FROM Contacts WHERE Id = ?", id));
            ((BaseConnection) c).internalConnection.log("PrepareStatement: [SELECT 1]", 5);
        }
        // The second connection writes to the same file, so the text read below holds both
        // connections' lines.
        try (Connection c = open(";Verbosity=5;Logfile=" + log)) {
            ((BaseConnection) c).internalConnection.log("PrepareCall: [SELECT 2]", 5);
        }
        String text = Files.readString(log);
        // The request body uses the server's lower-case field names, not the SQL column names.
        assertTrue(text.contains("[3] Request: {\"first_name\":\"Log\",\"last_name\":\"Line\"}"), text);
        assertTrue(text.contains("[3] Error Response: {\"error\":\"not_found\""), text);
        assertFalse(text.contains("PrepareStatement"), text);
        assertTrue(text.contains("[5] PrepareCall: [SELECT 2]"), text);
    }

    @Test
    void serverErrorsReachTheCaller() throws Exception {
        try (Connection c = open("")) {
            // The server's 422 answers pass through as "Server error: code: message".
            assertEquals("Server error: missing_parameter: Missing parameter: last_name", error(() -> run(c, "INSERT INTO Contacts (First_Name) VALUES ('X')")));
            assertEquals("Server error: invalid_parameter: Invalid int value for employees: many",
                    error(() -> run(c, "SELECT Name FROM Accounts WHERE Employees > 'many'")));
        }
        // A token the server does not know, kept in the AuthSettingsLocation file, gets the hint.
        Files.writeString(dir.resolve("OAuthSettings.txt"), "made-up|" + DateValue.now());
        assertEquals("Invalid token error: Please try setting the AuthSettings property to avoid this error. Message details: invalid_grant: "
                + "The access token provided is invalid.", error(() -> tables(StandIn.url() + ";AuthSettingsLocation=" + dir)));
    }
}
