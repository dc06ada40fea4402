package QuateMex;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Date;

class ValueFormatter
{
  /**
   * The text of a value in the form of its column type (ColumnInfo codes): booleans as true or
   * false, whole numbers without a fraction, numbers in plain notation, dates and times in local
   * time as yyyy-MM-dd HH:mm:ss (yyyy-MM-dd for a date). Blank text of a type other than string is
   * null; text that does not fit the type is returned as it is.
   */
  public static String format(int type, String text)
  {
    if (text == null || type == ColumnInfo.STRING)
      return text;
    String t = text.trim();
    if (t.isEmpty())
      return null;
    try
    {
      switch (type)
      {
        case ColumnInfo.BOOLEAN: return String.valueOf(StringUtil.toBoolean(t, false));
        case ColumnInfo.INT:
        case ColumnInfo.LONG: return new BigDecimal(t).toBigIntegerExact().toString();
        case ColumnInfo.DOUBLE:
        case ColumnInfo.DECIMAL: return new BigDecimal(t).toPlainString();
        default:
          Instant at = Instant.parse(DateValue.parse(t).format("yyyy-MM-dd'T'HH:mm:ss.fff'Z'", true));
          return new DateValue(Date.from(at)).format(type == ColumnInfo.DATE ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
      }
    }
    catch (FunctionException | RuntimeException e)
    {
      return text;
    }
  }
}
