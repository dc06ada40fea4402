/*
 * Serves rows already held in memory through the JDBC ResultSet interface. The constructor wraps
 * the row list in a RecordSet and builds the column metadata once; after that, next is the only
 * call that moves the zero-based cursor. Every reading getter goes through value, which checks
 * that the set is open, that the cursor is on a row and that the column index is in range, and
 * records wasNull. Numeric getters then parse that text as BigDecimal, and date getters go through
 * Timestamp.valueOf. Label getters resolve the label with findColumn and call the index getters,
 * while scrolling, updates, Calendar and binary reads throw.
 */
package QuateMex;

import static QuateMex.JdbcException.unsupported;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.sql.rowset.RowSetMetaDataImpl;

/**
 * A forward-only, read-only result set over rows held in a RecordSet. Values are read as the text
 * ValueFormatter gives for the column's type and converted by the getters; getObject gives the
 * Java type of the column (Boolean, Integer, Long, Double, BigDecimal, Timestamp, Date, Time or
 * String).
 */
public class BaseResultSet implements ResultSet {
    /**
     * Held only so getStatement can return it.
     */
    private final Statement statement;
    /**
     * Column descriptors in 0-based order; JDBC column c maps to columns[c - 1], so the array
     * length is the highest valid column index.
     */
    private final ColumnInfo[] columns;
    /**
     * Source of the row values and of the row count through getValueCount; close closes it as
     * well.
     */
    private final RecordSet records;
    /**
     * Filled once in the constructor; getMetaData returns this same object every time rather than
     * building a new one.
     */
    private final RowSetMetaDataImpl metaData = new RowSetMetaDataImpl();
    /**
     * Zero-based cursor: -1 before the first next, equal to the row count once next has run past
     * the end, and never beyond that.
     */
    private int row = -1;
    /**
     * Stored and returned only; no other method reads it, since all rows are already in memory.
     */
    private int fetchSize;
    /**
     * Set by value on each read that reaches the RecordSet, so it describes the last column read
     * by any getter.
     */
    private boolean wasNull;
    /**
     * Set by close and never reset; checkOpen makes the guarded methods throw once it is true.
     */
    private boolean closed;

    /**
     * The rows are put into a new Vector built from the given list before the RecordSet receives
     * them.
     */
    BaseResultSet(Statement statement, String table, ColumnInfo[] columns, List<ValueAccessor> rows) throws SQLException {
        this.statement = statement;
        this.columns = columns;
        this.records = new RecordSet(table, columns, new Vector<>(rows));
        // RowSetMetaDataImpl rejects a column count of zero, so an empty column array leaves the
        // count unset; the loop below then does nothing.
        if (columns.length > 0) {
            metaData.setColumnCount(columns.length);
        }
        // Metadata positions are 1-based while the array is 0-based, hence i - 1; the label equals
        // the name, every column takes the table name, and nullability is reported as unknown.
        for (int i = 1; i <= columns.length; i++) {
            metaData.setColumnName(i, columns[i - 1].getColumnName());
            metaData.setColumnLabel(i, columns[i - 1].getColumnName());
            metaData.setColumnType(i, columns[i - 1].getSqlType());
            metaData.setColumnTypeName(i, columns[i - 1].getTypeName());
            metaData.setTableName(i, table);
            metaData.setNullable(i, ResultSetMetaData.columnNullableUnknown);
        }
    }

    /**
     * Guard called first by most methods here; close and isClosed do not call it, so they still
     * work after closing.
     */
    private void checkOpen() throws SQLException {
        if (closed) {
            throw new JdbcException("The result set is closed.");
        }
    }

    /** The text of a column of the current row, null for NULL. */
    private String value(int column) throws SQLException {
        checkOpen();
        // The cursor must be on a row: -1 before the first next and the row count after the last
        // both fail. With 2 rows only row 0 and row 1 pass.
        if (row < 0 || row >= records.getValueCount()) {
            throw new JdbcException("The result set is not on a row.");
        }
        // Columns are 1-based; 0, negative numbers and anything above columns.length are rejected
        // before the RecordSet is read.
        if (column < 1 || column > columns.length) {
            throw new JdbcException("The column index " + column + " is out of range.");
        }
        try {
            // Both indexes are passed zero-based. wasNull is only updated after this read
            // succeeds, so a failed check above leaves the previous value in place.
            String v = records.getValue(row, column - 1);
            wasNull = v == null;
            return v;
        } catch (DataException e) {
            throw new JdbcException(e.getMessage());
        }
    }

    /**
     * Parses the column text after trimming, so " 42 " reads as 42; NULL stays null, which the
     * primitive getters turn into 0, and text such as "abc" throws JdbcException naming the
     * column.
     */
    private BigDecimal number(int column) throws SQLException {
        String v = value(column);
        try {
            return v == null ? null : new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            throw new JdbcException("The value [" + v + "] of column " + column + " is not a number.");
        }
    }

    /**
     * Stops incrementing at the row count, so with 2 rows the calls go -1→0 true, 0→1 true, 1→2
     * false, and any later call stays at 2 and returns false. An empty set goes from -1 to 0 and
     * returns false at once.
     */
    public boolean next() throws SQLException {
        checkOpen();
        if (row < records.getValueCount()) {
            row++;
        }
        return row < records.getValueCount();
    }

    public String getString(int c) throws SQLException { return value(c); }

    /**
     * The text is handed to StringUtil.toBoolean with false as its default; a FunctionException
     * from the conversion is wrapped in a JdbcException.
     */
    public boolean getBoolean(int c) throws SQLException {
        String v = value(c);
        try {
            return StringUtil.toBoolean(v, false);
        } catch (FunctionException e) {
            throw new JdbcException(e);
        }
    }

    /**
     * The integer getters narrow the parsed BigDecimal, which drops any fraction and keeps only
     * the low-order bits on overflow: "3.9" gives 3 and "300" read as a byte gives 44. NULL gives
     * 0, and wasNull then reports true.
     */
    public byte getByte(int c) throws SQLException { BigDecimal n = number(c); return n == null ? 0 : n.byteValue(); }
    public short getShort(int c) throws SQLException { BigDecimal n = number(c); return n == null ? 0 : n.shortValue(); }
    public int getInt(int c) throws SQLException { BigDecimal n = number(c); return n == null ? 0 : n.intValue(); }
    public long getLong(int c) throws SQLException { BigDecimal n = number(c); return n == null ? 0 : n.longValue(); }
    public float getFloat(int c) throws SQLException { BigDecimal n = number(c); return n == null ? 0 : n.floatValue(); }
    public double getDouble(int c) throws SQLException { BigDecimal n = number(c); return n == null ? 0 : n.doubleValue(); }
    public BigDecimal getBigDecimal(int c) throws SQLException { return number(c); }
    /**
     * Rounds half up to the requested scale, so "2.345" with scale 2 gives 2.35; NULL stays null
     * rather than being scaled.
     */
    public BigDecimal getBigDecimal(int c, int scale) throws SQLException { BigDecimal n = number(c); return n == null ? null : n.setScale(scale, BigDecimal.ROUND_HALF_UP); }

    /**
     * The text is first rewritten by ValueFormatter for the DATETIME type, and the result must be
     * in the form Timestamp.valueOf accepts; an IllegalArgumentException from either step becomes
     * a JdbcException naming the column.
     */
    public Timestamp getTimestamp(int c) throws SQLException {
        String v = value(c);
        try {
            return v == null ? null : Timestamp.valueOf(ValueFormatter.format(ColumnInfo.DATETIME, v));
        } catch (IllegalArgumentException e) {
            throw new JdbcException("The value [" + v + "] of column " + c + " is not a date.");
        }
    }

    /**
     * Both read the column as a full timestamp and keep one part of it: getDate drops the time of
     * day, and getTime drops the date and any fraction of a second, since Time holds none.
     */
    public Date getDate(int c) throws SQLException { Timestamp t = getTimestamp(c); return t == null ? null : Date.valueOf(t.toLocalDateTime().toLocalDate()); }
    public Time getTime(int c) throws SQLException { Timestamp t = getTimestamp(c); return t == null ? null : Time.valueOf(t.toLocalDateTime().toLocalTime()); }

    /**
     * Picks the Java type from the column's ColumnInfo type and reads the column again through the
     * matching getter, so value runs twice and wasNull comes from the second read; any other type
     * returns the raw text.
     */
    public Object getObject(int c) throws SQLException {
        String v = value(c);
        // A NULL value selects the STRING case and so returns null for every column type, where
        // getInt and the other primitive getters would give 0.
        switch (v == null ? ColumnInfo.STRING : columns[c - 1].getType()) {
            case ColumnInfo.BOOLEAN: return getBoolean(c);
            case ColumnInfo.INT: return getInt(c);
            case ColumnInfo.LONG: return getLong(c);
            case ColumnInfo.DOUBLE: return getDouble(c);
            case ColumnInfo.DECIMAL: return getBigDecimal(c);
            case ColumnInfo.DATE: return getDate(c);
            case ColumnInfo.TIME: return getTime(c);
            case ColumnInfo.DATETIME: case ColumnInfo.TIMESTAMP: return getTimestamp(c);
            default: return v;
        }
    }

    /**
     * A request for String returns the raw text; any other type must match getObject's result
     * exactly, so an INT column asked for as Long.class throws, because an Integer is not a Long.
     * A NULL value always passes and gives null.
     */
    public <T> T getObject(int c, Class<T> type) throws SQLException {
        Object o = type == String.class ? getString(c) : getObject(c);
        if (o == null || type.isInstance(o)) {
            return type.cast(o);
        }
        throw new JdbcException("Column " + c + " cannot be read as " + type.getName() + ".");
    }

    /**
     * Searches the columns in order, ignoring case, and returns the first match as a 1-based
     * index, so with duplicate names the first one wins. It needs an open set but no current row.
     */
    public int findColumn(String label) throws SQLException {
        checkOpen();
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getColumnName().equalsIgnoreCase(label)) {
                return i + 1;
            }
        }
        throw new JdbcException("There is no column [" + label + "].");
    }

    /**
     * The type map is ignored; the result is the same as getObject(c).
     */
    public Object getObject(int c, Map<String, Class<?>> map) throws SQLException { return getObject(c); }
    public String getNString(int c) throws SQLException { return getString(c); }
    /**
     * Wraps the whole text of the column in a reader; NULL gives null rather than an empty reader.
     */
    public Reader getCharacterStream(int c) throws SQLException { String v = value(c); return v == null ? null : new StringReader(v); }
    public Reader getNCharacterStream(int c) throws SQLException { return getCharacterStream(c); }
    /**
     * Calendar-based date and time reads throw the exception built by unsupported().
     */
    public Date getDate(int c, Calendar cal) throws SQLException { throw unsupported(); }
    public Time getTime(int c, Calendar cal) throws SQLException { throw unsupported(); }
    public Timestamp getTimestamp(int c, Calendar cal) throws SQLException { throw unsupported(); }
    /**
     * Byte, stream, LOB, array, URL, ref, row-id and XML reads all throw; only text and the types
     * parsed from it can be read.
     */
    public byte[] getBytes(int c) throws SQLException { throw unsupported(); }
    public InputStream getAsciiStream(int c) throws SQLException { throw unsupported(); }
    public InputStream getUnicodeStream(int c) throws SQLException { throw unsupported(); }
    public InputStream getBinaryStream(int c) throws SQLException { throw unsupported(); }
    public Ref getRef(int c) throws SQLException { throw unsupported(); }
    public Blob getBlob(int c) throws SQLException { throw unsupported(); }
    public Clob getClob(int c) throws SQLException { throw unsupported(); }
    public Array getArray(int c) throws SQLException { throw unsupported(); }
    public URL getURL(int c) throws SQLException { throw unsupported(); }
    public RowId getRowId(int c) throws SQLException { throw unsupported(); }
    public NClob getNClob(int c) throws SQLException { throw unsupported(); }
    public SQLXML getSQLXML(int c) throws SQLException { throw unsupported(); }

    /**
     * Each label getter resolves the label with findColumn first, so an unknown label throws
     * before any row check, and a duplicated label reads its first column.
     */
    public String getString(String label) throws SQLException { return getString(findColumn(label)); }
    public boolean getBoolean(String label) throws SQLException { return getBoolean(findColumn(label)); }
    public byte getByte(String label) throws SQLException { return getByte(findColumn(label)); }
    public short getShort(String label) throws SQLException { return getShort(findColumn(label)); }
    public int getInt(String label) throws SQLException { return getInt(findColumn(label)); }
    public long getLong(String label) throws SQLException { return getLong(findColumn(label)); }
    public float getFloat(String label) throws SQLException { return getFloat(findColumn(label)); }
    public double getDouble(String label) throws SQLException { return getDouble(findColumn(label)); }
    public BigDecimal getBigDecimal(String label) throws SQLException { return getBigDecimal(findColumn(label)); }
    public BigDecimal getBigDecimal(String label, int scale) throws SQLException { return getBigDecimal(findColumn(label), scale); }
    public Timestamp getTimestamp(String label) throws SQLException { return getTimestamp(findColumn(label)); }
    public Date getDate(String label) throws SQLException { return getDate(findColumn(label)); }
    public Time getTime(String label) throws SQLException { return getTime(findColumn(label)); }
    public Object getObject(String label) throws SQLException { return getObject(findColumn(label)); }
    public <T> T getObject(String label, Class<T> type) throws SQLException { return getObject(findColumn(label), type); }
    public Object getObject(String label, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(label), map); }
    public String getNString(String label) throws SQLException { return getNString(findColumn(label)); }
    public Reader getCharacterStream(String label) throws SQLException { return getCharacterStream(findColumn(label)); }
    public Reader getNCharacterStream(String label) throws SQLException { return getNCharacterStream(findColumn(label)); }
    public Date getDate(String label, Calendar cal) throws SQLException { return getDate(findColumn(label), cal); }
    public Time getTime(String label, Calendar cal) throws SQLException { return getTime(findColumn(label), cal); }
    public Timestamp getTimestamp(String label, Calendar cal) throws SQLException { return getTimestamp(findColumn(label), cal); }
    public byte[] getBytes(String label) throws SQLException { return getBytes(findColumn(label)); }
    public InputStream getAsciiStream(String label) throws SQLException { return getAsciiStream(findColumn(label)); }
    public InputStream getUnicodeStream(String label) throws SQLException { return getUnicodeStream(findColumn(label)); }
    public InputStream getBinaryStream(String label) throws SQLException { return getBinaryStream(findColumn(label)); }
    public Ref getRef(String label) throws SQLException { return getRef(findColumn(label)); }
    public Blob getBlob(String label) throws SQLException { return getBlob(findColumn(label)); }
    public Clob getClob(String label) throws SQLException { return getClob(findColumn(label)); }
    public Array getArray(String label) throws SQLException { return getArray(findColumn(label)); }
    public URL getURL(String label) throws SQLException { return getURL(findColumn(label)); }
    public RowId getRowId(String label) throws SQLException { return getRowId(findColumn(label)); }
    public NClob getNClob(String label) throws SQLException { return getNClob(findColumn(label)); }
    public SQLXML getSQLXML(String label) throws SQLException { return getSQLXML(findColumn(label)); }

    /**
     * Reports the state set by the last value call, whichever getter made it.
     */
    public boolean wasNull() throws SQLException { checkOpen(); return wasNull; }
    public ResultSetMetaData getMetaData() throws SQLException { checkOpen(); return metaData; }
    public Statement getStatement() throws SQLException { checkOpen(); return statement; }
    /**
     * The flag is set before the RecordSet is closed, so guarded methods throw afterwards even if
     * records.close fails.
     */
    public void close() throws SQLException { closed = true; records.close(); }
    public boolean isClosed() throws SQLException { return closed; }
    /**
     * Both are false for an empty set even though row is -1 there, since a set with no rows has no
     * before-first or after-last position. With 2 rows, isAfterLast turns true once next has moved
     * row to 2.
     */
    public boolean isBeforeFirst() throws SQLException { checkOpen(); return row < 0 && records.getValueCount() > 0; }
    public boolean isAfterLast() throws SQLException { checkOpen(); return row >= records.getValueCount() && records.getValueCount() > 0; }
    public boolean isFirst() throws SQLException { checkOpen(); return row == 0 && records.getValueCount() > 0; }
    /**
     * For an empty set row is -1 and getValueCount() - 1 is also -1; the row >= 0 test keeps that
     * case false.
     */
    public boolean isLast() throws SQLException { checkOpen(); return row >= 0 && row == records.getValueCount() - 1; }
    /**
     * Converts the cursor to the 1-based row number, giving 0 when it is before the first or after
     * the last row.
     */
    public int getRow() throws SQLException { checkOpen(); return row >= 0 && row < records.getValueCount() ? row + 1 : 0; }
    /**
     * Repositioning is not supported; next is the only way to move the cursor.
     */
    public void beforeFirst() throws SQLException { throw unsupported(); }
    public void afterLast() throws SQLException { throw unsupported(); }
    public boolean first() throws SQLException { throw unsupported(); }
    public boolean last() throws SQLException { throw unsupported(); }
    public boolean absolute(int r) throws SQLException { throw unsupported(); }
    public boolean relative(int rows) throws SQLException { throw unsupported(); }
    public boolean previous() throws SQLException { throw unsupported(); }
    /**
     * These report fixed values matching what the class offers: forward-only, read-only, holdable
     * and read forwards.
     */
    public int getType() throws SQLException { checkOpen(); return TYPE_FORWARD_ONLY; }
    public int getConcurrency() throws SQLException { checkOpen(); return CONCUR_READ_ONLY; }
    public int getHoldability() throws SQLException { checkOpen(); return HOLD_CURSORS_OVER_COMMIT; }
    public int getFetchDirection() throws SQLException { checkOpen(); return FETCH_FORWARD; }
    /**
     * Accepts FETCH_FORWARD without storing anything, since that is the only direction; any other
     * direction throws.
     */
    public void setFetchDirection(int direction) throws SQLException { if (direction != FETCH_FORWARD) throw unsupported(); }
    public int getFetchSize() throws SQLException { checkOpen(); return fetchSize; }

    /** A hint only: the rows are already held. */
    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
        // Negative sizes are rejected; zero is accepted and stored like any other value.
        if (rows < 0) {
            throw new JdbcException("The fetch size must not be negative.");
        }
        fetchSize = rows;
    }

    /**
     * Rows are never changed, so these report false.
     */
    public boolean rowUpdated() throws SQLException { checkOpen(); return false; }
    public boolean rowInserted() throws SQLException { checkOpen(); return false; }
    public boolean rowDeleted() throws SQLException { checkOpen(); return false; }
    public String getCursorName() throws SQLException { throw unsupported(); }
    /**
     * No warnings are ever recorded, so this returns null and clearWarnings has nothing to clear.
     */
    public SQLWarning getWarnings() throws SQLException { checkOpen(); return null; }
    public void clearWarnings() throws SQLException { checkOpen(); }
    /**
     * Unwraps only to an interface or class this object itself implements; there is no inner
     * object to hand out.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw new JdbcException("Not a wrapper for " + iface.getName()); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

    /**
     * Every insert, update, delete and refresh method below throws the exception built by
     * unsupported().
     */
    public void cancelRowUpdates() throws SQLException { throw unsupported(); }
    public void deleteRow() throws SQLException { throw unsupported(); }
    public void insertRow() throws SQLException { throw unsupported(); }
    public void moveToCurrentRow() throws SQLException { throw unsupported(); }
    public void moveToInsertRow() throws SQLException { throw unsupported(); }
    public void refreshRow() throws SQLException { throw unsupported(); }
    public void updateArray(String label, Array x) throws SQLException { throw unsupported(); }
    public void updateArray(int column, Array x) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String label, InputStream x) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String label, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String label, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int column, InputStream x) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int column, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int column, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateBigDecimal(String label, BigDecimal x) throws SQLException { throw unsupported(); }
    public void updateBigDecimal(int column, BigDecimal x) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String label, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String label, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String label, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int column, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int column, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int column, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateBlob(String label, Blob x) throws SQLException { throw unsupported(); }
    public void updateBlob(String label, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBlob(String label, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateBlob(int column, Blob x) throws SQLException { throw unsupported(); }
    public void updateBlob(int column, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBlob(int column, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateBoolean(String label, boolean x) throws SQLException { throw unsupported(); }
    public void updateBoolean(int column, boolean x) throws SQLException { throw unsupported(); }
    public void updateByte(String label, byte x) throws SQLException { throw unsupported(); }
    public void updateByte(int column, byte x) throws SQLException { throw unsupported(); }
    public void updateBytes(String label, byte[] x) throws SQLException { throw unsupported(); }
    public void updateBytes(int column, byte[] x) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String label, Reader x) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String label, Reader x, int length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String label, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int column, Reader x) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int column, Reader x, int length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int column, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateClob(String label, Clob x) throws SQLException { throw unsupported(); }
    public void updateClob(String label, Reader x) throws SQLException { throw unsupported(); }
    public void updateClob(String label, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateClob(int column, Clob x) throws SQLException { throw unsupported(); }
    public void updateClob(int column, Reader x) throws SQLException { throw unsupported(); }
    public void updateClob(int column, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateDate(String label, Date x) throws SQLException { throw unsupported(); }
    public void updateDate(int column, Date x) throws SQLException { throw unsupported(); }
    public void updateDouble(String label, double x) throws SQLException { throw unsupported(); }
    public void updateDouble(int column, double x) throws SQLException { throw unsupported(); }
    public void updateFloat(String label, float x) throws SQLException { throw unsupported(); }
    public void updateFloat(int column, float x) throws SQLException { throw unsupported(); }
    public void updateInt(String label, int x) throws SQLException { throw unsupported(); }
    public void updateInt(int column, int x) throws SQLException { throw unsupported(); }
    public void updateLong(String label, long x) throws SQLException { throw unsupported(); }
    public void updateLong(int column, long x) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(String label, Reader x) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(String label, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(int column, Reader x) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(int column, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateNClob(String label, NClob x) throws SQLException { throw unsupported(); }
    public void updateNClob(String label, Reader x) throws SQLException { throw unsupported(); }
    public void updateNClob(String label, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateNClob(int column, NClob x) throws SQLException { throw unsupported(); }
    public void updateNClob(int column, Reader x) throws SQLException { throw unsupported(); }
    public void updateNClob(int column, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateNString(String label, String x) throws SQLException { throw unsupported(); }
    public void updateNString(int column, String x) throws SQLException { throw unsupported(); }
    public void updateNull(String label) throws SQLException { throw unsupported(); }
    public void updateNull(int column) throws SQLException { throw unsupported(); }
    public void updateObject(String label, Object x) throws SQLException { throw unsupported(); }
    public void updateObject(String label, Object x, int length) throws SQLException { throw unsupported(); }
    public void updateObject(int column, Object x) throws SQLException { throw unsupported(); }
    public void updateObject(int column, Object x, int length) throws SQLException { throw unsupported(); }
    public void updateRef(String label, Ref x) throws SQLException { throw unsupported(); }
    public void updateRef(int column, Ref x) throws SQLException { throw unsupported(); }
    public void updateRow() throws SQLException { throw unsupported(); }
    public void updateRowId(String label, RowId x) throws SQLException { throw unsupported(); }
    public void updateRowId(int column, RowId x) throws SQLException { throw unsupported(); }
    public void updateSQLXML(String label, SQLXML x) throws SQLException { throw unsupported(); }
    public void updateSQLXML(int column, SQLXML x) throws SQLException { throw unsupported(); }
    public void updateShort(String label, short x) throws SQLException { throw unsupported(); }
    public void updateShort(int column, short x) throws SQLException { throw unsupported(); }
    public void updateString(String label, String x) throws SQLException { throw unsupported(); }
    public void updateString(int column, String x) throws SQLException { throw unsupported(); }
    public void updateTime(String label, Time x) throws SQLException { throw unsupported(); }
    public void updateTime(int column, Time x) throws SQLException { throw unsupported(); }
    public void updateTimestamp(String label, Timestamp x) throws SQLException { throw unsupported(); }
    public void updateTimestamp(int column, Timestamp x) throws SQLException { throw unsupported(); }
}
