/*
 * Implements a function that builds a datetime from seven integer parts and returns it as
 * formatted text. getInfo returns markup that describes the signature, its seven required inputs
 * and its datetime output. execute first checks that exactly seven arguments were given. It then
 * parses each one in turn as an int, in the order year, month, day, hour, minute, seconds,
 * milliseconds. The first part that fails to parse raises an error that names that part. When all
 * seven parse, a DateValue is built from them and formatted with the pattern "yyyy-MM-dd
 * HH:mm:ss.fff".
 */
package QuateMex;

public class DateTimeFromPartsFunction extends BaseFunction implements InfoFunction {

    public String getInfo()
    {
      return
        "<rsb:info title='DATETIMEFROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute, integer_seconds, integer_milliseconds)' " +
        "desc='Returns the datetime value for the specified date parts.'>" +
          "<ns prefix=SqlDate         name=http://www.formats.example/formatters/string />" +
          "<input name='year' desc='The integer expression specifying the year.' req=true/>" +
          "<input name='month' desc='The integer expression specifying the month.' req=true/>" +
          "<input name='day' desc='The integer expression specifying the day.' req=true/>" +
          "<input name='hour' desc='The integer expression specifying the hour.' req=true/>" +
          "<input name='minute' desc='The integer expression specifying the minute.' req=true/>" +
          "<input name='seconds' desc='The integer expression specifying the seconds.' req=true/>" +
          "<input name='milliseconds' desc='The integer expression specifying the milliseconds.' req=true/>" +
          "<output desc='The datetime value for the specified date and time.' xs:type='datetime'/>" +
        "</rsb:info>";
    }

  @Override
  public String execute(String[] parts) throws FunctionException
  {
    // The count is checked before any parsing, so a call with six parts fails here even if every
    // part is numeric.
    if (parts.length != 7)
      throw ErrorFactory.create(StringUtil.functionName(this), "You must set seven parameters.");

    int year, month, day, hour, minute, seconds, milliseconds;

    try {
      // Catching Exception maps both NumberFormatException and a null part to the field's own
      // message; for example, a year of "12a" or " 5" (with a leading space) gives "Year is not a
      // valid value."
      year = Integer.parseInt(parts[0]);
    } catch (Exception e)
    {
      throw ErrorFactory.create(StringUtil.functionName(this), "Year is not a valid value.");
    }

    try {
      month = Integer.parseInt(parts[1]);
    } catch (Exception e)
    {
      throw ErrorFactory.create(StringUtil.functionName(this), "Month is not a valid value.");
    }

    try {
      day = Integer.parseInt(parts[2]);
    } catch (Exception e)
    {
      throw ErrorFactory.create(StringUtil.functionName(this), "Day is not a valid value.");
    }

    try {
      hour = Integer.parseInt(parts[3]);
    } catch (Exception e)
    {
      throw ErrorFactory.create(StringUtil.functionName(this), "Hour is not a valid value.");
    }

    try {
      minute = Integer.parseInt(parts[4]);
    } catch (Exception e)
    {
      throw ErrorFactory.create(StringUtil.functionName(this), "Minutes is not a valid value.");
    }

    try {
      seconds = Integer.parseInt(parts[5]);
    } catch (Exception e)
    {
      throw ErrorFactory.create(StringUtil.functionName(this), "Seconds is not a valid value.");
    }

    try {
      milliseconds = Integer.parseInt(parts[6]);
    } catch (Exception e)
    {
      throw ErrorFactory.create(StringUtil.functionName(this), "Milliseconds are not a valid value.");
    }

    // No range checks are made on the parsed values here; how a value such as a month of 13 is
    // handled depends on DateValue.
    return new DateValue(year, month, day, hour, minute, seconds, milliseconds).format("yyyy-MM-dd HH:mm:ss.fff");
  }
}
