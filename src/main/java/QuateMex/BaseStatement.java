/*
 * Every execute method ends in run(), reached through parse() for SQL passed to the call or
 * prepared() for the SQL fixed at construction. query() and update() first refuse the wrong kind
 * of command. run() checks the bound parameters, refuses writes on a Readonly connection, reads
 * the schema, fills the query map and calls EXECUTEOPERATION once. The outcome lives in result,
 * generatedKeys and updateCount, which closeResults() resets before every run. Bound values stay
 * in parameters across executions until clearParameters().
 */
package QuateMex;

import static QuateMex.JdbcException.unsupported;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.util.Calendar;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A statement of the driver: a plain Statement (no SQL given) or a PreparedStatement with '?'
 * parameters. It parses the SQL, reads the table's columns (LISTCOLUMNS), lets
 * SugarCrmQueryBuilder build the _query entries and runs EXECUTEOPERATION through the engine. A
 * SELECT gives a result set typed by the table's columns; INSERT, UPDATE and DELETE change one
 * record (UPDATE and DELETE the one of WHERE Id = value) and give the update count 1, and the rows
 * the server answers with are the generated keys.
 */
public class BaseStatement implements PreparedStatement {
    /**
     * Each parsed command keyword mapped to the operation name that run() sends as the operation
     * input of EXECUTEOPERATION.
     */
    private static final Map<String, String> OPERATIONS = Map.of("SELECT", "sugarcrmQuery", "INSERT", "sugarcrmInsert",
            "UPDATE", "sugarcrmUpdate", "DELETE", "sugarcrmDelete");
    private final BaseConnection connection;
    /**
     * The parsed SQL of a PreparedStatement, or null for a plain Statement; with null, the
     * parameter setters fail through prepared() and only the execute methods taking SQL work.
     */
    private final SqlQuery prepared;
    /**
     * Bound values named "?1", "?2" and so on, at most one entry per name; run(), recordId() and
     * the query builder all read them from here.
     */
    private final List<ParamValue> parameters = new ArrayList<>();
    /**
     * Outcome of the last run: result for a SELECT, generatedKeys and updateCount for the other
     * commands, with updateCount -1 meaning no count.
     */
    private BaseResultSet result;
    private BaseResultSet generatedKeys;
    private int updateCount = -1;
    /**
     * 0 means no cap; run() uses it only to lower the LIMIT sent.
     */
    private int maxRows;
    private int fetchSize;
    private boolean poolable;
    private boolean closed;

    /** sql is null for a plain Statement. */
    BaseStatement(BaseConnection connection, String sql) throws SQLException {
        // A closed connection fails before anything else; a SQL syntax error from SqlParser
        // surfaces here at construction rather than at execution.
        connection.checkOpen();
        this.connection = connection;
        this.prepared = sql == null ? null : SqlParser.parse(sql);
    }

    private boolean run(SqlQuery q) throws SQLException {
        checkOpen();
        // The previous outcome is dropped first, so a failure further down leaves getResultSet and
        // getUpdateCount reporting nothing rather than stale values.
        closeResults();
        InternalConnection ic = connection.internalConnection;
        // Every placeholder from 1 to parameterCount needs a bound value; e.g. with 2 placeholders
        // and only index 1 set, the lookup of "?2" fails before any server call.
        for (int i = 1; i <= q.parameterCount; i++) {
            if (ParamLookup.find(parameters, "?" + i) == null) {
                throw new JdbcException("No value is given for parameter " + i + ".");
            }
        }
        // Only the property text true, in any letter case, makes the connection read-only, and
        // SELECT passes even then.
        if (!q.command.equals("SELECT") && "true".equalsIgnoreCase(ic.getProperty("Readonly"))) {
            throw new JdbcException("The connection is read-only: " + q.command + " is refused.");
        }
        Map<String, String> inputs = new HashMap<>();
        inputs.put("tableName", q.table);
        // LISTCOLUMNS gives one row per column of the table, so an empty answer is taken to mean
        // the table is missing.
        List<ValueAccessor> schema = ic.execute("LISTCOLUMNS", inputs, new HashMap<>());
        if (schema.isEmpty()) {
            throw new JdbcException("The table [" + q.table + "] does not exist.");
        }
        List<String> names = new ArrayList<>();
        for (ValueAccessor column : schema) {
            names.add(column.get("columnname"));
        }
        // With SELECT * (columns null) every schema column is used in schema order; named columns
        // are typed strictly, so an unknown name is refused before the operation is sent.
        ColumnInfo[] columns = columns(q.columns == null ? names : q.columns, schema, true);

        Map<String, String> query = new HashMap<>();
        query.put("table", q.table);
        // maxRows only ever lowers the limit: q.limit 0 (none) with maxRows 50 sends 50; q.limit
        // 20 with maxRows 50 sends 20; maxRows 0 sends the query's own limit unchanged.
        query.put("limit", "" + (maxRows > 0 && (q.limit == 0 || maxRows < q.limit) ? maxRows : q.limit));
        query.put("selectcolumns", q.columns == null ? "*" : String.join(",", q.columns));
        // The builder reads the schema, connection properties, parsed query and bound parameters
        // from this context and returns one JSON string per name in getSugarOperations(); each is
        // stored in the query map under that name.
        QueryContext context = new QueryContext(schema, ic.getProperties(), q, parameters);
        SugarCrmQueryBuilder builder = new SugarCrmQueryBuilder();
        try {
            for (String name : builder.getSugarOperations()) {
                query.put(name, builder.toSugarJson(name, context));
            }
        } catch (FunctionException e) {
            throw new JdbcException(e);
        }
        // The inputs map is reused, and clearing it keeps tableName from the LISTCOLUMNS call out
        // of the EXECUTEOPERATION inputs.
        inputs.clear();
        inputs.put("operation", OPERATIONS.get(q.command));
        // An id input is added only when the WHERE clause is exactly Id = value; any other WHERE
        // clause sends no id.
        String id = recordId(q);
        if (id != null) {
            inputs.put("id", id);
        }
        List<ValueAccessor> rows = ic.execute("EXECUTEOPERATION", inputs, query);
        // For a SELECT the rows are wrapped with the columns typed above, and true tells execute()
        // that a result set is available.
        if (q.command.equals("SELECT")) {
            result = new BaseResultSet(this, q.table, columns, rows);
            return true;
        }
        // The key columns are the names found in the first returned row, typed non-strictly so
        // names missing from the schema become strings; with no rows the keys set has no columns.
        List<String> keys = new ArrayList<>();
        if (!rows.isEmpty()) {
            keys.addAll(rows.get(0).getKeys("*"));
        }
        generatedKeys = new BaseResultSet(this, q.table, columns(keys, schema, false), rows);
        // The count is 1 however many rows the server returned.
        updateCount = 1;
        return false;
    }

    /** The columns named, typed by the schema rows; unknown names are refused, or are strings when not strict. */
    private static ColumnInfo[] columns(List<String> names, List<ValueAccessor> schema, boolean strict) throws SQLException {
        ColumnInfo[] columns = new ColumnInfo[names.size()];
        // For each requested name the first matching schema row wins, compared case-insensitively;
        // e.g. the name id matches schema column Id and takes that spelling and its datatype.
        for (int i = 0; i < columns.length; i++) {
            for (ValueAccessor column : schema) {
                if (columns[i] == null && ColumnNames.matches(column.get("columnname"), names.get(i))) {
                    columns[i] = new ColumnInfo(column.get("columnname"), column.get("datatype"));
                }
            }
            if (columns[i] == null && strict) {
                throw new JdbcException("Unknown column [" + names.get(i) + "].");
            }
            columns[i] = columns[i] == null ? new ColumnInfo(names.get(i), "string") : columns[i];
        }
        return columns;
    }

    /** The record id of WHERE Id = value, or null when the WHERE clause is not exactly that. */
    private String recordId(SqlQuery q) {
        if (q.getWhere() == null || !(q.getWhere().condition instanceof ComparisonCondition)) {
            return null;
        }
        ComparisonCondition c = (ComparisonCondition) q.getWhere().condition;
        if (!c.operator.equals("=") || !ColumnNames.matches(c.column.name, "Id")) {
            return null;
        }
        // A placeholder value is looked up among the bound parameters by its raw text; a literal
        // is used as written, and a null value gives no id.
        Object id = c.value.isParameter() ? ParamLookup.find(parameters, c.value.raw).value : c.value.raw;
        return id == null ? null : id.toString();
    }

    /**
     * Used only by the execute methods that take SQL; a PreparedStatement refuses them, so the
     * bound parameters always apply to the SQL they were set for.
     */
    private SqlQuery parse(String sql) throws SQLException {
        checkOpen();
        if (prepared != null) {
            throw new JdbcException("A prepared statement runs the SQL it was prepared with.");
        }
        return SqlParser.parse(sql);
    }

    private SqlQuery prepared() throws SQLException {
        if (prepared == null) {
            throw new JdbcException("No SQL was prepared.");
        }
        return prepared;
    }

    /**
     * The command is checked before run(), so a wrong call sends nothing to the server and leaves
     * the previous outcome in place.
     */
    private ResultSet query(SqlQuery q) throws SQLException {
        if (!q.command.equals("SELECT")) {
            throw new JdbcException(q.command + " gives no result set; use executeUpdate.");
        }
        run(q);
        return result;
    }

    /**
     * Mirrors query(): SELECT is refused before run(); otherwise the count that run() left, always
     * 1, is returned.
     */
    private int update(SqlQuery q) throws SQLException {
        if (q.command.equals("SELECT")) {
            throw new JdbcException("SELECT gives a result set; use executeQuery.");
        }
        run(q);
        return updateCount;
    }

    /**
     * The index must lie within the prepared placeholders; on a plain Statement prepared() throws
     * instead.
     */
    private void set(int index, Object value, String type) throws SQLException {
        checkOpen();
        if (index < 1 || index > prepared().parameterCount) {
            throw new JdbcException("The parameter index " + index + " is out of range.");
        }
        // Removing first keeps at most one entry per name, so setting the same index twice leaves
        // only the later value.
        parameters.removeIf(p -> p.name.equals("?" + index));
        parameters.add(new ParamValue("?" + index, value, type));
    }

    /**
     * Only result is closed here; generatedKeys is dropped and the count goes back to -1.
     */
    private void closeResults() throws SQLException {
        if (result != null) {
            result.close();
        }
        result = generatedKeys = null;
        updateCount = -1;
    }

    /**
     * The statement's own flag is checked before the connection's, so closing either one makes
     * later checked calls fail.
     */
    private void checkOpen() throws SQLException {
        if (closed) {
            throw new JdbcException("The statement is closed.");
        }
        connection.checkOpen();
    }

    public ResultSet executeQuery(String sql) throws SQLException { return query(parse(sql)); }
    public int executeUpdate(String sql) throws SQLException { return update(parse(sql)); }
    public boolean execute(String sql) throws SQLException { return run(parse(sql)); }
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { return executeUpdate(sql); }
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
    public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { return execute(sql); }
    public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
    public boolean execute(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
    public ResultSet executeQuery() throws SQLException { return query(prepared()); }
    public int executeUpdate() throws SQLException { return update(prepared()); }
    public boolean execute() throws SQLException { return run(prepared()); }
    public ResultSet getResultSet() throws SQLException { checkOpen(); return result; }
    public int getUpdateCount() throws SQLException { checkOpen(); return updateCount; }
    /**
     * Before any write has run, an empty result set with no columns is returned instead of null.
     */
    public ResultSet getGeneratedKeys() throws SQLException { checkOpen(); return generatedKeys != null ? generatedKeys : new BaseResultSet(this, "", new ColumnInfo[0], new ArrayList<>()); }
    /**
     * There is never a second result: the current one is closed and false is returned.
     */
    public boolean getMoreResults() throws SQLException { checkOpen(); closeResults(); return false; }
    public boolean getMoreResults(int current) throws SQLException { return getMoreResults(); }
    public ResultSetMetaData getMetaData() throws SQLException { checkOpen(); return result == null ? null : result.getMetaData(); }
    public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
    /**
     * A second close does nothing more; the closed flag then makes every call that goes through
     * checkOpen() fail.
     */
    public void close() throws SQLException { if (!closed) closeResults(); closed = true; }
    public boolean isClosed() throws SQLException { return closed; }
    public Connection getConnection() throws SQLException { checkOpen(); return connection; }
    public int getMaxRows() throws SQLException { checkOpen(); return maxRows; }

    /** A maximum number of rows lowers the LIMIT sent with a SELECT. */
    public void setMaxRows(int max) throws SQLException {
        checkOpen();
        if (max < 0) {
            throw new JdbcException("The maximum number of rows must not be negative.");
        }
        maxRows = max;
    }

    public int getFetchSize() throws SQLException { checkOpen(); return fetchSize; }

    /** A hint only: the page size of the server is the connection's. */
    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
        if (rows < 0) {
            throw new JdbcException("The fetch size must not be negative.");
        }
        fetchSize = rows;
    }

    public int getFetchDirection() throws SQLException { checkOpen(); return ResultSet.FETCH_FORWARD; }
    /**
     * Only forward fetching is accepted; any other direction is refused rather than ignored.
     */
    public void setFetchDirection(int direction) throws SQLException { if (direction != ResultSet.FETCH_FORWARD) throw unsupported(); }
    public int getResultSetType() throws SQLException { return ResultSet.TYPE_FORWARD_ONLY; }
    public int getResultSetConcurrency() throws SQLException { return ResultSet.CONCUR_READ_ONLY; }
    public int getResultSetHoldability() throws SQLException { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
    public int getMaxFieldSize() throws SQLException { checkOpen(); return 0; }
    /**
     * Only the default 0 is accepted; any other limit is refused.
     */
    public void setMaxFieldSize(int max) throws SQLException { if (max != 0) throw unsupported(); }
    public int getQueryTimeout() throws SQLException { checkOpen(); return 0; }
    public void setQueryTimeout(int seconds) throws SQLException { if (seconds != 0) throw unsupported(); }
    /**
     * Escape processing can only be turned off; asking to enable it is refused.
     */
    public void setEscapeProcessing(boolean enable) throws SQLException { if (enable) throw unsupported(); }
    public void setCursorName(String name) throws SQLException { throw unsupported(); }
    public void cancel() throws SQLException { throw unsupported(); }
    public SQLWarning getWarnings() throws SQLException { checkOpen(); return null; }
    public void clearWarnings() throws SQLException { checkOpen(); }
    public void addBatch(String sql) throws SQLException { throw unsupported(); }
    public void addBatch() throws SQLException { throw unsupported(); }
    public void clearBatch() throws SQLException { throw unsupported(); }
    public int[] executeBatch() throws SQLException { throw unsupported(); }
    public void setPoolable(boolean poolable) throws SQLException { checkOpen(); this.poolable = poolable; }
    public boolean isPoolable() throws SQLException { checkOpen(); return poolable; }
    public void closeOnCompletion() throws SQLException { throw unsupported(); }
    public boolean isCloseOnCompletion() throws SQLException { checkOpen(); return false; }
    /**
     * Nothing is wrapped: only a type this statement itself is an instance of can be unwrapped,
     * and the result is this statement.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw new JdbcException("Not a wrapper for " + iface.getName()); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

    public void clearParameters() throws SQLException { checkOpen(); parameters.clear(); }
    /**
     * The SQL type is ignored and the null is bound with the string tag.
     */
    public void setNull(int i, int sqlType) throws SQLException { set(i, null, "string"); }
    public void setNull(int i, int sqlType, String typeName) throws SQLException { set(i, null, "string"); }
    public void setBoolean(int i, boolean x) throws SQLException { set(i, x, "boolean"); }
    /**
     * Byte, short and int values all share the int tag.
     */
    public void setByte(int i, byte x) throws SQLException { set(i, x, "int"); }
    public void setShort(int i, short x) throws SQLException { set(i, x, "int"); }
    public void setInt(int i, int x) throws SQLException { set(i, x, "int"); }
    public void setLong(int i, long x) throws SQLException { set(i, x, "long"); }
    /**
     * A float is bound under the double tag alongside real doubles.
     */
    public void setFloat(int i, float x) throws SQLException { set(i, x, "double"); }
    public void setDouble(int i, double x) throws SQLException { set(i, x, "double"); }
    /**
     * BigDecimal is sent as its plain string, e.g. 1E+3 becomes 1000, so no exponent form reaches
     * the query builder.
     */
    public void setBigDecimal(int i, BigDecimal x) throws SQLException { set(i, x == null ? null : x.toPlainString(), "decimal"); }
    public void setString(int i, String x) throws SQLException { set(i, x, "string"); }
    public void setNString(int i, String x) throws SQLException { set(i, x, "string"); }
    /**
     * Date.toString gives the yyyy-mm-dd form; Time.toString below gives hh:mm:ss.
     */
    public void setDate(int i, Date x) throws SQLException { set(i, x == null ? null : x.toString(), "date"); }
    public void setTime(int i, Time x) throws SQLException { set(i, x == null ? null : x.toString(), "time"); }

    /** Sent with this JVM's zone offset, e.g. 2024-05-01T10:30:00+02:00. */
    public void setTimestamp(int i, Timestamp x) throws SQLException {
        set(i, x == null ? null : new DateValue(x).format("yyyy-MM-dd'T'HH:mm:sszzz"), "datetime");
    }

    /**
     * The order of tests matters: java.sql.Date and Time extend java.util.Date, so they are
     * checked first; any other java.util.Date, Timestamp included, goes through setTimestamp. A
     * null binds a string-tagged null.
     */
    public void setObject(int i, Object x) throws SQLException {
        if (x instanceof Date) setDate(i, (Date) x);
        else if (x instanceof Time) setTime(i, (Time) x);
        else if (x instanceof java.util.Date) setTimestamp(i, new Timestamp(((java.util.Date) x).getTime()));
        else if (x instanceof Boolean) set(i, x, "boolean");
        else if (x instanceof Integer || x instanceof Short || x instanceof Byte) set(i, x, "int");
        else if (x instanceof Long) set(i, x, "long");
        else if (x instanceof Float || x instanceof Double) set(i, x, "double");
        else if (x instanceof BigDecimal) setBigDecimal(i, (BigDecimal) x);
        else if (x == null || x instanceof String) set(i, x, "string");
        else throw new JdbcException("Values of type " + x.getClass().getName() + " are not supported.");
    }

    /**
     * The target SQL type and scale are ignored, and the Java class of x alone chooses the tag.
     */
    public void setObject(int i, Object x, int targetSqlType) throws SQLException { setObject(i, x); }
    public void setObject(int i, Object x, int targetSqlType, int scale) throws SQLException { setObject(i, x); }
    public void setDate(int i, Date x, Calendar cal) throws SQLException { throw unsupported(); }
    public void setTime(int i, Time x, Calendar cal) throws SQLException { throw unsupported(); }
    public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { throw unsupported(); }
    public void setBytes(int i, byte[] x) throws SQLException { throw unsupported(); }
    public void setAsciiStream(int i, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void setAsciiStream(int i, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void setAsciiStream(int i, InputStream x) throws SQLException { throw unsupported(); }
    public void setUnicodeStream(int i, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void setBinaryStream(int i, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void setBinaryStream(int i, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void setBinaryStream(int i, InputStream x) throws SQLException { throw unsupported(); }
    public void setCharacterStream(int i, Reader x, int length) throws SQLException { throw unsupported(); }
    public void setCharacterStream(int i, Reader x, long length) throws SQLException { throw unsupported(); }
    public void setCharacterStream(int i, Reader x) throws SQLException { throw unsupported(); }
    public void setNCharacterStream(int i, Reader x, long length) throws SQLException { throw unsupported(); }
    public void setNCharacterStream(int i, Reader x) throws SQLException { throw unsupported(); }
    public void setRef(int i, Ref x) throws SQLException { throw unsupported(); }
    public void setBlob(int i, Blob x) throws SQLException { throw unsupported(); }
    public void setBlob(int i, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void setBlob(int i, InputStream x) throws SQLException { throw unsupported(); }
    public void setClob(int i, Clob x) throws SQLException { throw unsupported(); }
    public void setClob(int i, Reader x, long length) throws SQLException { throw unsupported(); }
    public void setClob(int i, Reader x) throws SQLException { throw unsupported(); }
    public void setNClob(int i, NClob x) throws SQLException { throw unsupported(); }
    public void setNClob(int i, Reader x, long length) throws SQLException { throw unsupported(); }
    public void setNClob(int i, Reader x) throws SQLException { throw unsupported(); }
    public void setArray(int i, Array x) throws SQLException { throw unsupported(); }
    public void setURL(int i, URL x) throws SQLException { throw unsupported(); }
    public void setRowId(int i, RowId x) throws SQLException { throw unsupported(); }
    public void setSQLXML(int i, SQLXML x) throws SQLException { throw unsupported(); }
}
