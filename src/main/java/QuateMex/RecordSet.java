/*
 * Holds tabular data either buffered as a Vector of ValueAccessor rows or streamed from a
 * RecordCursor. The set is in streaming mode when values is null and a reader is present. getValue
 * with row -1 reads the cursor's current row by column position, and advance moves the cursor to
 * the next row. Any other row index reads a buffered row through its ValueAccessor by column name.
 * In both modes the text is formatted for the column type. Read errors come back as null rather
 * than as exceptions. close releases the cursor and drops every reference.
 */
package QuateMex;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

class RecordSet
{
  // Fields
  private ColumnInfo[] columns;
  /**
   * Each element is a ValueAccessor for one row; the field is null in streaming mode, and
   * isStreaming depends on that.
   */
  private Vector values;
  private boolean marked;
  private String name;
  private RecordCursor reader;

  // Constructors
  public RecordSet(String name, ColumnInfo[] columns)
  {
    this.name = name;
    this.columns = columns;
    this.values = new Vector();
    marked      = false;
  }

  /**
   * Creates a buffered set that holds exactly one row.
   */
  public RecordSet(String name, ColumnInfo[] columns, ValueAccessor valueAccessor)
  {
    this.name = name;
    this.columns = columns;
    this.values = new Vector();
    this.values.add(valueAccessor);
    marked      = false;
  }

  public RecordSet(String name, ColumnInfo[] columns, Vector values)
  {
    this.name = name;
    this.columns = columns;
    this.values = values;
    marked      = false;
  }

  /**
   * values is left null, so this set counts as streaming when reader is not null.
   */
  public RecordSet(String name, ColumnInfo[] columns, RecordCursor reader)
  {
    this.name   = name;
    this.columns = columns;
    this.values = null;
    this.reader = reader;
    marked = false;
  }

  // Methods
  public void close()
  {
    // Errors from closing the cursor are swallowed, so close does not throw.
    if (reader != null)
      try { reader.close(); }
    catch (Exception ignored) {}

    columns = null;
    values = null;
    reader = null;
  }

  // Properties
  public boolean isStreaming()
  {
    return (values == null && reader != null);
  }

  public boolean advance()
  {
    if (isStreaming())
    {
      // An exception from moveNext is treated as the end of the rows, so a read loop stops instead
      // of failing.
      try { return reader.moveNext(); }
      catch (Exception e) { /* ignore, simulate end of rowset / error */ }

      return false;
    }
    else
      return false;
  }

  public String getName()
  {
    return name;
  }

  public boolean getMarked()
  {
    return marked;
  }

  public void setMarked(boolean marked)
  {
    this.marked = marked;
  }

  public int getColumnCount()
  {
    return columns.length;
  }

  public int getValueCount()
  {
    if (values == null) return 0;
    return values.size();
  }

  public Object setValue(int rowIndex, int columnIndex, String value) throws DataException
  {
    // The row must be a buffered one; getColumn checks the column index, and the method always
    // returns null.
    if (rowIndex < -1 || rowIndex >= getValueCount())
      throw new DataException(3, MessageFormatter.format("The index '{0}' is out of range.", rowIndex));

    ValueAccessor valueAccessor = (ValueAccessor)values.get(rowIndex);
    valueAccessor.setValue(getColumn(columnIndex).getColumnName(), value);
    return null;
  }

  public Vector getValues()
  {
    return values;
  }

  public ColumnInfo getColumn(int index) throws DataException
  {
    // Valid indexes run from 0 to count-1; with 3 columns, indexes 0, 1 and 2 pass, while -1 and 3
    // throw DataException code 3.
    if (index <= -1 || index >= getColumnCount())
      throw new DataException(3, MessageFormatter.format("The index '{0}' is out of range.", index));

    return columns[index];
  }

  public String getValue(int rowIndex, int columnIndex) throws DataException
  {
    // Row -1 selects the cursor's current row; every other index refers to a buffered row.
    if (rowIndex == -1)
      return readDirect(columnIndex);
    else
      return readValue(rowIndex, columnIndex, true);
  }

  // Private Methods
  private String readDirect(int i) throws DataException
  {
    if (!isStreaming())
      throw new DataException(3, MessageFormatter.format("The stream mode is expected."));
    if (i < -1 || i >= getColumnCount())
      throw new DataException(3, MessageFormatter.format("The index '{0}' is out of range.", i));

    try
    {
      ColumnInfo column = columns[i];
      int type = column.getType();

      // Date and time columns are read as objects and formatted as dates; all other types are read
      // as strings and passed to ValueFormatter.
      switch (type)
      {
        case ColumnInfo.DATETIME:
        case ColumnInfo.DATE:
        case ColumnInfo.TIME:
        case ColumnInfo.TIMESTAMP:
           Object value = getObjectAt(reader, i);
           return formatDate(type, value);
        default :
          {
            String text = null;
            try
            {
              // When getString fails, the text falls back to the object's toString, and to null
              // when the object is null.
              text = getStringAt(reader, i);
            }
            catch (Exception e)
            {
              // Fall back to the string form of the column's object value
              text = coalesce(getObjectAt(reader, i), null);
            }

            return ValueFormatter.format(column.getType(), text);
          }
      }
    }
    catch (Exception xc)
    {
      // Any failure while reading or formatting returns null, so callers cannot tell an error
      // apart from a null column value.
      return null;
    }
  }

  private String readValue(int rowIndex, int columnIndex, boolean formatted) throws DataException
  {
    if (rowIndex < -1 || rowIndex >= getValueCount())
      throw new DataException(3, MessageFormatter.format("The index '{0}' is out of range.", rowIndex));
    if (columnIndex < -1 || columnIndex >= getColumnCount())
      throw new DataException(3, MessageFormatter.format("The index '{0}' is out of range.", columnIndex));

    ValueAccessor valueAccessor = (ValueAccessor)values.get(rowIndex);
    ColumnInfo column = columns[columnIndex];

    // A null row accessor or a null column entry gives null instead of an exception.
    if (valueAccessor == null || column == null)
      return null;

    try
    {
      // A FunctionException from resolving the column name is swallowed, and the method returns
      // null; getValue always asks for formatted output.
      String value = valueAccessor.resolve(column.getColumnName());
      if (!formatted) return value;
      return ValueFormatter.format(column.getType(), value);
    }
    catch (FunctionException ignored)
    {
    }

    return null;
  }

  // ResultSetAdapter wrappers
  private static Object getObjectAt(RecordCursor cursor, int i) throws SQLException
  {
    // The cursor must be a ResultSetAdapter; JDBC columns start at 1, so index 0 reads column 1.
    return ((ResultSetAdapter)cursor).getObject(i + 1);
  }

  private static String getStringAt(RecordCursor cursor, int i) throws SQLException
  {
    return ((ResultSetAdapter)cursor).getString(i + 1);
  }

  // Helpers
  private static String formatDate(int type, Object value)
  {
    // A null value stays null instead of being wrapped.
    if (value == null) return null;

    // The cast works for java.sql.Date, Time and Timestamp, which extend java.util.Date; any other
    // class throws ClassCastException, which readDirect turns into null.
    DateValue dateValue = new DateValue((Date)value);

    try
    {
      // Values that compare later than the parsed cutoff become null; if parsing or comparing
      // fails, the check is skipped.
      if (dateValue.compareTo(DateValue.parse("9999-12-31T0:0:0Z")) > 0)
        return null;
    }
    catch (Exception ignored)
    {
    }

    // DATE gives date-only text; DATETIME, TIME and TIMESTAMP all give date plus time.
    switch (type)
    {
      case ColumnInfo.DATE:
        return dateValue.format("yyyy-MM-dd");
      default:
        return dateValue.format("yyyy-MM-dd HH:mm:ss");
    }
  }

  private static String coalesce(Object value, String ifnull)
  {
    if (value == null) return ifnull;
    return value.toString();
  }

}
