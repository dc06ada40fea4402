package QuateMex;

import java.sql.Types;
import java.util.Arrays;

/**
 * A column of a RecordSet: its name and its type, given by the type name a LISTCOLUMNS row carries
 * (string, boolean, int, long, double, decimal, datetime; also date, time, timestamp). The codes
 * 7, 10, 11, 12 are the date and time kinds, 10 is a date without time. Unknown names are strings.
 */
class ColumnInfo
{
  public static final int STRING = 1, BOOLEAN = 2, INT = 3, LONG = 4, DOUBLE = 5, DECIMAL = 6, DATETIME = 7, DATE = 10, TIME = 11, TIMESTAMP = 12;
  private static final String[] NAMES = {"", "string", "boolean", "int", "long", "double", "decimal", "datetime", "", "", "date", "time", "timestamp"};
  private static final int[] SQL_TYPES = {0, Types.VARCHAR, Types.BOOLEAN, Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DECIMAL,
      Types.TIMESTAMP, 0, 0, Types.DATE, Types.TIME, Types.TIMESTAMP};
  private String name;
  private int type;

  public ColumnInfo(String name, String typeName)
  {
    this.name = name;
    int t = typeName == null || typeName.isEmpty() ? -1 : Arrays.asList(NAMES).indexOf(typeName.toLowerCase());
    this.type = t > 0 ? t : STRING;
  }

  public String getColumnName()
  {
    return name;
  }

  public int getType()
  {
    return type;
  }

  public String getTypeName()
  {
    return NAMES[type];
  }

  /** The java.sql.Types code of the type. */
  public int getSqlType()
  {
    return SQL_TYPES[type];
  }
}
