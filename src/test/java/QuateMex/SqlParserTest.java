/*
 * SCHEMA lists five columns with their system types. json parses the SQL, puts that schema, an
 * empty map and the parameters into a QueryContext, and asks SugarCrmQueryBuilder for the output
 * of one operation. Most tests compare that text exactly, a few inspect the parsed SqlQuery
 * directly, and the last checks the syntax error messages.
 */
package QuateMex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The SQL parser's model, checked through the JSON SugarCrmQueryBuilder makes of it. */
class SqlParserTest {
    /**
     * Rows shaped like column metadata, with the name, the system type and an empty
     * other:relatedId. The types decide how values are written, as the boolean and datetime cases
     * show.
     */
    static final List<ValueAccessor> SCHEMA = new ArrayList<>();

    static {
        for (String c : new String[] {"Id string", "Name string", "Employees int", "Is_Partner boolean", "Date_Entered datetime"}) {
            ValueAccessor row = new ValueAccessor();
            row.setValue("ColumnName", c.split(" ")[0]);
            row.setValue("systemdatatype", c.split(" ")[1]);
            row.setValue("other:relatedId", "");
            SCHEMA.add(row);
        }
    }

    static String json(String operation, String sql, ParamValue... params) throws Exception {
        QueryContext ctx = new QueryContext(SCHEMA, new HashMap<>(), SqlParser.parse(sql), List.of(params));
        return new SugarCrmQueryBuilder().toSugarJson(operation, ctx);
    }

    static String filter(String where, ParamValue... params) throws Exception {
        return json("SugarFilter", "SELECT * FROM Accounts WHERE " + where, params);
    }

    @Test
    void eachOperatorFamilyBecomesItsComparison() throws Exception {
        // Doubled quotes in a literal become one, both <> and != give $not_equals, spacing around
        // operators is optional, negative and decimal numbers stay as text, and column names are
        // written in lower case.
        assertEquals("\"filter\":[{\"$and\":[{\"name\":{\"$equals\":\"O'Hara\"}},{\"employees\":{\"$not_equals\":\"1\"}},"
                + "{\"employees\":{\"$not_equals\":\"2\"}},{\"employees\":{\"$lt\":\"3\"}},{\"employees\":{\"$lte\":\"4\"}},"
                + "{\"employees\":{\"$gt\":\"-5\"}},{\"employees\":{\"$gte\":\"6.5\"}}]}]",
                filter("Name = 'O''Hara' AND Employees <> 1 AND Employees!=2 AND Employees < 3 AND Employees <= 4 AND Employees>-5 AND Employees >= 6.5"));
        // Where % sits picks the operator: at both ends gives $contains, trailing gives $starts
        // and leading gives $ends. Keywords ignore case and [Name] loses its brackets.
        assertEquals("\"filter\":[{\"$and\":[{\"name\":{\"$contains\":\"a\"}},{\"name\":{\"$starts\":\"b\"}},{\"name\":{\"$ends\":\"c\"}}]}]",
                filter("Name LIKE '%a%' AND Name like 'b%' AND [Name] LIKE '%c'"));
        // Null tests carry an empty string as their value.
        assertEquals("\"filter\":[{\"$and\":[{\"name\":{\"$is_null\":\"\"}},{\"employees\":{\"$not_null\":\"\"}}]}]",
                filter("Name IS NULL AND Employees is not null"));
        assertEquals("\"filter\":[{\"$and\":[{\"name\":{\"$in\":[\"a\",\"b\"]}},{\"employees\":{\"$not_in\":[\"1\"]}}]}]",
                filter("Name IN ('a', 'b') AND Employees NOT IN (1)"));
    }

    @Test
    void andOrAndParenthesesBuildTheConditionTree() throws Exception {
        // OR groups to the left, so a OR (b AND c) OR d gives Or(Or(a, And), d), and the literal
        // true keeps its raw text.
        SqlQuery q = SqlParser.parse("SELECT * FROM Accounts WHERE Name = 'a' OR (Employees = 1 AND Id = 'x') OR Is_Partner = true");
        LogicalCondition top = (LogicalCondition) q.getWhere().condition;
        assertEquals(LogicalOperator.Or, top.operator);
        LogicalCondition left = (LogicalCondition) top.left;
        assertEquals(LogicalOperator.Or, left.operator);
        assertEquals(LogicalOperator.And, ((LogicalCondition) left.right).operator);
        assertEquals("true", ((ComparisonCondition) top.right).value.raw);
    }

    @Test
    void parametersAreNumberedInOrderAndLookedUp() throws Exception {
        SqlQuery q = SqlParser.parse("SELECT * FROM Accounts WHERE Name = ? AND Employees IN (?, 3, ?)");
        // The three ? marks are counted, including those inside IN.
        assertEquals(3, q.parameterCount);
        // Parameters are looked up by the names ?1, ?2 and ?3 in order of appearance. ?3 holds
        // null and is left out of the IN list, while the literal 3 stays.
        assertEquals("\"filter\":[{\"$and\":[{\"name\":{\"$equals\":\"x\"}},{\"employees\":{\"$in\":[\"2\",\"3\"]}}]}]",
                filter("Name = ? AND Employees IN (?, 3, ?)", new ParamValue("?1", "x", "string"), new ParamValue("?2", 2, "int"),
                    new ParamValue("?3", null, "int")));
    }

    @Test
    void selectListOrderByAndLimit() throws Exception {
        // Double quotes, backticks and a trailing semicolon are accepted, and ORDER BY defaults to
        // ASC.
        String sql = "select Name, \"Employees\" from `Accounts` order by Name, Employees desc, Id asc limit 5;";
        SqlQuery q = SqlParser.parse(sql);
        assertEquals(List.of("Name", "Employees"), q.columns);
        assertEquals("Accounts", q.table);
        assertEquals(5, q.limit);
        assertEquals("name:ASC,employees:DESC,id:ASC", json("SugarOrder", sql));
        // SELECT * leaves the column list null, and without ORDER BY the order string is empty.
        assertNull(SqlParser.parse("SELECT * FROM Accounts").columns);
        assertEquals("", json("SugarOrder", "SELECT * FROM Accounts"));
    }

    @Test
    void insertUpdateAndDeleteGiveTheirValues() throws Exception {
        // DEFAULT parses as a SkippedAssignment and is left out of the output. 'yes' becomes true
        // for the boolean column, inner double quotes are escaped, and the Z time is written as
        // +00:00.
        String insert = "INSERT INTO Accounts (Name, Employees, Is_Partner, Id, Date_Entered) VALUES ('A \"q\"', 12, 'yes', DEFAULT, ?)";
        assertInstanceOf(SkippedAssignment.class, SqlParser.parse(insert).getInsert().values.get(3));
        assertEquals("{\"name\":\"A \\\"q\\\"\",\"employees\":\"12\",\"is_partner\":\"true\",\"date_entered\":\"2024-01-15T09:30:00+00:00\"}",
                json("SugarInsert", insert, new ParamValue("?1", "2024-01-15T09:30:00Z", "datetime")));
        // A column set to NULL is left out of the update body, so only Name appears.
        String update = "UPDATE Accounts SET Name = ?, Employees = NULL WHERE Id = 'x'";
        SqlQuery q = SqlParser.parse(update);
        assertEquals("UPDATE", q.command);
        assertEquals("Id", ((ComparisonCondition) q.getWhere().condition).column.name);
        assertEquals("{\"name\":\"B\"}", json("SugarUpdate", update, new ParamValue("?1", "B", "string")));
        // An operation that does not match the statement's command gives an empty string.
        assertEquals("", json("SugarInsert", "DELETE FROM Accounts WHERE Id = 'x'"));
    }

    @Test
    void syntaxErrorsAreRefused() {
        // Each case pairs the SQL with the text expected between the fixed prefix and the final
        // period.
        String[][] cases = {
            {"SELECT FROM Accounts", "Expected a name at [FROM]"},
            {"SELECT * FROM Accounts WHERE Name NOT = 'a'", "NOT is only supported in NOT IN and IS NOT NULL"},
            {"SELECT * FROM Accounts WHERE Name", "Expected a comparison operator after [Name]"},
            {"SELECT * FROM Accounts WHERE Name = 'a", "Unexpected character at ['a]"},
            {"SELECT * FROM Accounts LIMIT 2.5", "LIMIT expects a whole number"},
            {"SELECT * FROM Accounts extra", "Unexpected [extra]"},
            {"INSERT INTO Accounts (Name, Id) VALUES ('a')", "INSERT names 2 columns but gives 1 values"},
            {"UPDATE Accounts SET Name 'a'", "Expected = at ['a']"},
            {"DROP TABLE Accounts", "Only SELECT, INSERT, UPDATE and DELETE statements are supported"},
            {"SELECT * FROM Accounts WHERE Name IN ()", "Expected a value at [)]"},
        };
        for (String[] c : cases) {
            SQLException e = assertThrows(SQLException.class, () -> SqlParser.parse(c[0]), c[0]);
            assertEquals("SQL syntax error: " + c[1] + ".", e.getMessage(), c[0]);
            // Every syntax error carries SQLSTATE 42000.
            assertEquals("42000", e.getSQLState());
        }
    }
}
