/*
 * Splits the whole SQL text into tokens up front, then parses them by recursive descent. Each
 * method reads from the shared pos and fills fields of one SqlQuery. OR binds loosest, then AND,
 * then single comparisons and parenthesised groups. '?' placeholders are numbered in the order
 * they appear. Every failure is a SQLException with SQLState 42000, and parsing stops at the first
 * one.
 */
package QuateMex;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the statements the driver runs into a SqlQuery:
 * SELECT * | col, ... FROM t [WHERE cond] [ORDER BY col [ASC|DESC], ...] [LIMIT n];
 * INSERT INTO t (col, ...) VALUES (v, ...); UPDATE t SET col = v, ... [WHERE cond]; DELETE FROM t [WHERE cond].
 * A condition joins comparisons (= <> != < <= > >= LIKE, IS [NOT] NULL, [NOT] IN (v, ...)) with AND, OR
 * and parentheses. A value is a 'string', a number, NULL, TRUE, FALSE or '?'; DEFAULT in INSERT and UPDATE.
 * Names may be quoted with "", [] or ``.
 */
public class SqlParser {
    /**
     * Groups 1 to 5 match the token kinds, and leading whitespace is skipped. Two-character
     * operators come before single ones, so "<=" stays one token. Strings may contain '' as an
     * escaped quote.
     */
    private static final Pattern TOKEN = Pattern.compile("\\s*(?:('(?:[^']|'')*')|(\"[^\"]*\"|\\[[^\\]]*\\]|`[^`]*`)"
            + "|(-?\\d+(?:\\.\\d+)?)|([A-Za-z_][\\w@$]*)|(<>|!=|<=|>=|[=<>(),*?;]))");
    /**
     * Unquoted words name() rejects; quote one, as in "order", to use it as a name.
     */
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("SELECT", "FROM", "WHERE", "ORDER", "BY",
            "LIMIT", "AND", "OR", "NOT", "IN", "IS", "NULL", "LIKE", "INSERT", "INTO", "VALUES", "UPDATE", "SET",
            "DELETE", "DEFAULT", "ASC", "DESC"));
    /**
     * LIKE is not listed because it lexes as a word and is checked separately.
     */
    private static final List<String> OPERATORS = Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">=");

    /** Each token as {kind, text}: kind 1 string, 2 quoted name, 3 number, 4 word, 5 symbol. */
    private final List<String[]> tokens = new ArrayList<>();
    private final SqlQuery query = new SqlQuery();
    private int pos;

    /**
     * Matching stops at the first character no alternative accepts. For example, "SELECT # FROM t"
     * fails with "# FROM t". Trailing whitespace passes the blank check.
     */
    private SqlParser(String sql) throws SQLException {
        Matcher m = TOKEN.matcher(sql);
        int at = 0;
        while (m.region(at, sql.length()).lookingAt()) {
            for (int g = 1; g <= 5; g++) {
                if (m.group(g) != null) {
                    tokens.add(new String[] {"" + g, m.group(g)});
                }
            }
            at = m.end();
        }
        if (!sql.substring(at).isBlank()) {
            throw error("Unexpected character at [" + sql.substring(at).trim() + "]");
        }
    }

    public static SqlQuery parse(String sql) throws SQLException {
        // A null statement is parsed as empty, so it fails as an unsupported statement.
        SqlParser p = new SqlParser(sql == null ? "" : sql);
        p.statement();
        return p.query;
    }

    private void statement() throws SQLException {
        String verb = peek() == null ? "" : next()[1].toUpperCase();
        query.command = verb;
        if (verb.equals("SELECT")) {
            // With "*" query.columns is not set here.
            if (!accept("*")) {
                query.columns = new ArrayList<>();
                do {
                    query.columns.add(name());
                } while (accept(","));
            }
            expect("FROM");
            query.table = name();
            where();
            if (accept("ORDER")) {
                expect("BY");
                do {
                    String column = name();
                    boolean desc = accept("DESC");
                    if (!desc) {
                        accept("ASC");
                    }
                    // Each entry is stored as its column plus a direction, ASC by default. For
                    // example, "ORDER BY name, id DESC" gives "name ASC" and "id DESC".
                    query.orderBy.add(column + (desc ? " DESC" : " ASC"));
                } while (accept(","));
            }
            if (accept("LIMIT")) {
                String[] t = next();
                // The number token also allows a sign and a fraction, so this check rejects "-5"
                // and "2.5".
                if (t == null || !t[0].equals("3") || !t[1].matches("\\d+")) {
                    throw error("LIMIT expects a whole number");
                }
                query.limit = Integer.parseInt(t[1]);
            }
        } else if (verb.equals("INSERT")) {
            expect("INTO");
            query.table = name();
            List<String> columns = new ArrayList<>();
            expect("(");
            do {
                columns.add(name());
            } while (accept(","));
            expect(")");
            expect("VALUES");
            expect("(");
            List<Assignment> values = new ArrayList<>();
            do {
                // Values are paired with columns by position; a surplus value gets a null column.
                // For example, (a, b) VALUES (1, 2, 3) passes a null column for 3 and then fails
                // the count check below.
                values.add(assignment(values.size() < columns.size() ? columns.get(values.size()) : null));
            } while (accept(","));
            expect(")");
            if (values.size() != columns.size()) {
                throw error("INSERT names " + columns.size() + " columns but gives " + values.size() + " values");
            }
            query.insert = new ModifyClause(values);
        } else if (verb.equals("UPDATE")) {
            query.table = name();
            expect("SET");
            List<Assignment> values = new ArrayList<>();
            do {
                String column = name();
                expect("=");
                values.add(assignment(column));
            } while (accept(","));
            query.update = new ModifyClause(values);
            where();
        } else if (verb.equals("DELETE")) {
            expect("FROM");
            query.table = name();
            where();
        } else {
            throw error("Only SELECT, INSERT, UPDATE and DELETE statements are supported");
        }
        // At most one trailing semicolon is allowed, and any remaining token is an error, so each
        // call parses exactly one statement.
        accept(";");
        if (peek() != null) {
            throw error("Unexpected [" + peek()[1] + "]");
        }
    }

    private void where() throws SQLException {
        if (accept("WHERE")) {
            query.where = new WhereClause(or());
        }
    }

    private Condition or() throws SQLException {
        Condition c = and();
        // The loop builds left-associative trees. For example, a=1 OR b=2 AND c=3 becomes Or(a=1,
        // And(b=2, c=3)) because and() binds first.
        while (accept("OR")) {
            c = new LogicalCondition(LogicalOperator.Or, c, and());
        }
        return c;
    }

    private Condition and() throws SQLException {
        Condition c = comparison();
        while (accept("AND")) {
            c = new LogicalCondition(LogicalOperator.And, c, comparison());
        }
        return c;
    }

    private Condition comparison() throws SQLException {
        // A parenthesised group restarts at or(), so it can hold any nested condition.
        if (accept("(")) {
            Condition c = or();
            expect(")");
            return c;
        }
        ColumnRef column = new ColumnRef(name());
        if (accept("IS")) {
            String op = accept("NOT") ? "IS NOT" : "IS";
            expect("NULL");
            return new ComparisonCondition(op, column, new ValueExpr("", false));
        }
        // NOT is only valid after a column here; a leading NOT fails in name() because NOT is a
        // keyword.
        boolean not = accept("NOT");
        if (accept("IN")) {
            List<ValueExpr> items = new ArrayList<>();
            expect("(");
            do {
                items.add(value());
            } while (accept(","));
            expect(")");
            return new ComparisonCondition(not ? "NOT IN" : "IN", column, new ListValue(items));
        }
        if (not) {
            throw error("NOT is only supported in NOT IN and IS NOT NULL");
        }
        String[] op = next();
        // LIKE counts only as a word token, and upper-casing makes "like" match; "!=" and "<>" are
        // kept as distinct texts.
        if (op == null || !(OPERATORS.contains(op[1]) || op[0].equals("4") && op[1].equalsIgnoreCase("LIKE"))) {
            throw error("Expected a comparison operator after [" + column.name + "]");
        }
        return new ComparisonCondition(op[1].toUpperCase(), column, value());
    }

    private Assignment assignment(String column) throws SQLException {
        // DEFAULT is accepted only in INSERT and UPDATE assignments; in a WHERE clause value()
        // rejects it.
        return accept("DEFAULT") ? new SkippedAssignment(column) : new Assignment(column, value());
    }

    private ValueExpr value() throws SQLException {
        String[] t = next();
        if (t == null) {
            throw error("Expected a value");
        } else if (t[0].equals("1")) {
            // Strips the outer quotes and unescapes doubled ones, so 'it''s' gives it's.
            return new ValueExpr(t[1].substring(1, t[1].length() - 1).replace("''", "'"), false);
        } else if (t[0].equals("3")) {
            return new ValueExpr(t[1], false);
        } else if (t[1].equals("?")) {
            // Placeholders are numbered across the whole statement. For example, a = ? AND b IN
            // (?, ?) gives ?1, ?2 and ?3, each flagged true.
            return new ValueExpr("?" + ++query.parameterCount, true);
        } else if (t[0].equals("4") && t[1].equalsIgnoreCase("NULL")) {
            // NULL gives the same empty, non-parameter value used for IS NULL's operand.
            return new ValueExpr("", false);
        } else if (t[0].equals("4") && (t[1].equalsIgnoreCase("TRUE") || t[1].equalsIgnoreCase("FALSE"))) {
            return new ValueExpr(t[1].toLowerCase(), false);
        }
        throw error("Expected a value at [" + t[1] + "]");
    }

    /** A table or column name: a word that is not a keyword, or a quoted name. */
    private String name() throws SQLException {
        String[] t = next();
        if (t != null && t[0].equals("2")) {
            // Strips the delimiters only; the token pattern never lets a name contain its own
            // closing delimiter.
            return t[1].substring(1, t[1].length() - 1);
        }
        // The keyword check ignores case, so "from" is rejected too.
        if (t == null || !t[0].equals("4") || KEYWORDS.contains(t[1].toUpperCase())) {
            throw error("Expected a name" + (t == null ? "" : " at [" + t[1] + "]"));
        }
        return t[1];
    }

    private String[] peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private String[] next() {
        return pos < tokens.size() ? tokens.get(pos++) : null;
    }

    /** Consumes the next token if it is the symbol or (case-insensitive) keyword text. */
    private boolean accept(String text) {
        String[] t = peek();
        // Only words and symbols match, so the string 'FROM' or the quoted name "FROM" never
        // counts as the keyword.
        if (t != null && (t[0].equals("5") || t[0].equals("4")) && t[1].equalsIgnoreCase(text)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String text) throws SQLException {
        if (!accept(text)) {
            // The message names the offending token, or says the statement ended too soon.
            throw error("Expected " + text + (peek() == null ? " at the end" : " at [" + peek()[1] + "]"));
        }
    }

    private static SQLException error(String message) {
        // 42000 is the standard SQLState class for syntax errors and access rule violations.
        return new SQLException("SQL syntax error: " + message + ".", "42000");
    }
}
