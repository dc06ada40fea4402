/*
 * The tests open connections from a URL plus a Properties object, then check how properties are
 * merged, the metadata values, which statements are refused, parameter checks, and typed reads
 * from a result set built in memory. The message helper gives the exact SQLException text to
 * compare. Connections sit in try-with-resources so they close even when an assertion fails.
 */
package QuateMex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/**
 * Finding, configuring and connecting the driver through DriverManager as a JDBC client joins it, and
 * the rules of the JDBC layer that need no server.
 */
class JdbcDriverTest {
    /**
     * Asserts that the call throws SQLException and returns its message for an exact comparison.
     */
    static String message(org.junit.jupiter.api.function.Executable e) {
        return assertThrows(SQLException.class, e).getMessage();
    }

    @Test
    void driverManagerFindsTheDriverForItsPrefixesOnly() throws SQLException {
        // Each of these prefixes, in any letter case, must resolve to the same driver class.
        for (String url : new String[] {"jdbc:sugarcrm:User=a", "JDBC:SugarCRM:", "jdbc:cdata:sugarcrm:User=a", "Jdbc:RSSBus:SugarCRM:x=1"}) {
            assertEquals("cdata.jdbc.sugarcrm.SugarCRMDriver", DriverManager.getDriver(url).getClass().getName(), url);
        }
        // A // or backslash after the prefix, or a prefix this driver does not own, must be
        // refused, so DriverManager throws.
        for (String url : new String[] {"jdbc:sugarcrm://host", "jdbc:sugarcrm:\\host", "jdbc:mysql://host/db", "jdbc:cdata:salesforce:"}) {
            assertThrows(SQLException.class, () -> DriverManager.getDriver(url), url);
        }
    }

    @Test
    void propertyInfoListsTheSortedPropertiesWithUrlValuesOverDefaults() throws SQLException {
        Properties info = new Properties();
        info.setProperty("timeout", "9");
        info.setProperty("verbosity", "3");
        // Values passed in info fill in properties, but Timeout=5 from the URL overrides timeout=9
        // from info.
        DriverPropertyInfo[] props = DriverManager.getDriver("jdbc:sugarcrm:").getPropertyInfo("jdbc:sugarcrm:User=bob;Timeout=5", info);
        List<String> names = new ArrayList<>();
        for (DriverPropertyInfo p : props) {
            // Names are trimmed so that the order check and the lookups below compare bare names.
            names.add(p.name.trim());
        }
        assertEquals(36, props.length);
        // Comparing the list with a sorted copy of itself shows that getPropertyInfo returns the
        // names in sorted order.
        assertEquals(names.stream().sorted().toList(), names);
        assertEquals("bob", props[names.indexOf("user")].value);
        assertEquals("5", props[names.indexOf("timeout")].value);
        assertEquals("3", props[names.indexOf("verbosity")].value);
        // An option set in neither the URL nor info keeps its default, which is NONE here.
        assertEquals("NONE", props[names.indexOf("firewalltype")].value);
    }

    @Test
    void urlAndPropertiesConnectWithUrlValuesWinning() throws SQLException {
        Properties info = new Properties();
        info.setProperty("User", "info-user");
        info.setProperty("Password", "info-pass");
        info.setProperty("Proxy Server", "proxy.example");
        // The quoted Password keeps its semicolon. logFILE, with spaces around the name and the
        // value, is matched without regard to case and trimmed.
        try (Connection c = DriverManager.getConnection("jdbc:cdata:sugarcrm:URL=http://127.0.0.1:1;Password=\"a;b\";logFILE = /tmp/x.log ;", info)) {
            InternalConnection ic = ((BaseConnection) c).internalConnection;
            assertEquals("a;b", ic.getProperty("password"));
            // The URL wins only for keys it sets: User comes from info because the URL has none,
            // and lookups ignore case.
            assertEquals("info-user", ic.getProperty("USER"));
            // The info key Proxy Server, which contains a space, is expected under ProxyServer.
            assertEquals("proxy.example", ic.getProperty("ProxyServer"));
            assertEquals("/tmp/x.log", ic.getProperty("Logfile"));
            DatabaseMetaData md = c.getMetaData();
            // The reported versions are fixed: product 15.0.5816 and driver 15.0, and the major
            // version 15 agrees with their leading part.
            assertEquals("Acme Software JDBC Driver for SugarCRM 2015", md.getDatabaseProductName());
            assertEquals("15.0.5816", md.getDatabaseProductVersion());
            assertEquals("15.0", md.getDriverVersion());
            assertEquals(15, md.getDatabaseMajorVersion());
        }
    }

    @Test
    void statementsAreRefusedByTheLicenceGateAndUnsupportedOptionsBeforeIt() throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:sugarcrm:URL=http://127.0.0.1:1")) {
            // Plain createStatement, prepareStatement and prepareCall all fail with a message that
            // mentions the licence.
            for (String m : new String[] {message(c::createStatement), message(() -> c.prepareStatement("SELECT * FROM Accounts")),
                    message(() -> c.prepareCall("SELECT * FROM Accounts"))}) {
                assertTrue(m.toLowerCase().contains("licence"), m);
            }
            // With an unsupported type, concurrency or holdability, the option message is expected
            // instead of the licence one.
            assertEquals("Only forward-only result sets are supported.",
                    message(() -> c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)));
            assertEquals("Only read-only result sets are supported.",
                    message(() -> c.prepareStatement("SELECT", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)));
            assertEquals("Only result sets held over commit are supported.", message(() -> c.prepareCall("SELECT",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT)));
        }
    }

    @Test
    void statementChecksItsSqlAndParametersBeforeRunning() throws SQLException {
        // Readonly=true lets the DELETE below show the read-only refusal.
        try (Connection c = DriverManager.getConnection("jdbc:sugarcrm:URL=http://127.0.0.1:1;Readonly=true")) {
            BaseConnection bc = (BaseConnection) c;
            // Statements are built through ObjectFactory instead of the connection methods refused
            // above, and a misspelled keyword already fails at prepare time.
            assertTrue(message(() -> ObjectFactory.prepareStatement("SELEC * FROM Accounts", bc)).startsWith("SQL syntax error"));
            PreparedStatement ps = ObjectFactory.prepareStatement("SELECT * FROM Accounts WHERE Name = ? AND Id IN (?, 'x')", bc);
            ps.setString(1, "a");
            // The literal 'x' is not a parameter, so the two ? marks are parameters 1 and 2, and
            // running with parameter 2 unset fails.
            assertEquals("No value is given for parameter 2.", message(ps::executeQuery));
            // Index 3 lies past the two placeholders.
            assertEquals("The parameter index 3 is out of range.", message(() -> ps.setInt(3, 1)));
            Statement st = ObjectFactory.createStatement(bc);
            // A DELETE through executeQuery is refused because it yields no rows. Through
            // executeUpdate it reaches the read-only refusal instead.
            assertEquals("DELETE gives no result set; use executeUpdate.", message(() -> st.executeQuery("DELETE FROM Accounts")));
            assertEquals("The connection is read-only: DELETE is refused.", message(() -> st.executeUpdate("DELETE FROM Accounts WHERE Id = 'x'")));
            CallableStatement cs = ObjectFactory.prepareCall("SELECT * FROM Accounts", bc);
            // Output parameters are not supported on callable statements.
            assertThrows(SQLFeatureNotSupportedException.class, () -> cs.registerOutParameter(1, Types.VARCHAR));
            c.close();
            // After close, making a statement on the same BaseConnection fails. The try block's
            // own close afterwards must not throw.
            assertEquals("The connection is closed.", message(() -> ObjectFactory.createStatement(bc)));
        }
    }

    @Test
    void valuesAreReadInTheFormOfTheirColumnType() throws Exception {
        // INT text is trimmed and its zero fraction dropped. DOUBLE scientific notation is written
        // in plain digits: 1.5000005E6 gives 1500000.5.
        assertEquals("12", ValueFormatter.format(ColumnInfo.INT, " 12.0 "));
        assertEquals("1500000.5", ValueFormatter.format(ColumnInfo.DOUBLE, "1.5000005E6"));
        // 1 reads as true for BOOLEAN, and empty DATETIME text gives null.
        assertEquals("true", ValueFormatter.format(ColumnInfo.BOOLEAN, "1"));
        assertNull(ValueFormatter.format(ColumnInfo.DATETIME, ""));
        // 10:30 at +01:00 is 09:30 UTC, which is 1705311000000 epoch milliseconds. The expected
        // text is built from that instant through DateValue, so no time zone is hard-coded.
        assertEquals(new DateValue(new java.util.Date(1705311000000L)).format("yyyy-MM-dd HH:mm:ss"),
                ValueFormatter.format(ColumnInfo.DATETIME, "2024-01-15T10:30:00+01:00"));

        ValueAccessor row = new ValueAccessor();
        // The row keys are lower case while the columns are named N, D and S, so column lookup
        // must ignore case.
        row.setValue("n", "");
        row.setValue("d", "2024-01-15 09:30:00");
        row.setValue("s", "x1");
        ResultSet rs = new BaseResultSet(null, "t", new ColumnInfo[] {new ColumnInfo("N", "int"), new ColumnInfo("D", "datetime"),
            new ColumnInfo("S", "nonesuch")}, List.of(row));
        assertTrue(rs.next());
        // An empty int value reads as 0, and wasNull then reports SQL NULL.
        assertEquals(0, rs.getInt("n"));
        assertTrue(rs.wasNull());
        // getObject on a datetime column gives a Timestamp.
        assertEquals(Timestamp.valueOf("2024-01-15 09:30:00"), rs.getObject(2));
        assertEquals(Types.VARCHAR, rs.getMetaData().getColumnType(3));
        // Messages use the 1-based column number, and the third column holds x1.
        assertEquals("The value [x1] of column 3 is not a number.", message(() -> rs.getLong(3)));
        assertFalse(rs.next());
        // Once next has returned false there is no current row, so reads fail.
        assertEquals("The result set is not on a row.", message(() -> rs.getString(1)));
        // RecordSet holds the same row in a Vector, and setValue followed by getValue at the same
        // position must round-trip.
        RecordSet set = new RecordSet("t", new ColumnInfo[] {new ColumnInfo("N", "int"), new ColumnInfo("S", "string")}, new java.util.Vector<>(List.of(row)));
        set.setValue(0, 1, "x2");
        assertEquals("x2", set.getValue(0, 1));
    }

    @Test
    void metadataPatternsTakeWildcardsAndEscapesAndIgnoreCase() {
        // % matches any run of characters and _ exactly one. The whole name must match, so Account
        // fails against Accounts. Case is ignored, and a backslash makes _ literal.
        assertTrue(BaseDatabaseMetaData.like("acc%", "Accounts"));
        assertTrue(BaseDatabaseMetaData.like("_ontacts", "Contacts"));
        assertFalse(BaseDatabaseMetaData.like("Account", "Accounts"));
        assertTrue(BaseDatabaseMetaData.like("a\\_b", "A_B"));
    }
}
