package QuateMex;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A point in time with its zone. Patterns use the letters yyyy MM dd HH hh mm ss fff (fraction)
 * tt (AM/PM) zzz (offset +hh:mm); text in single quotes is literal.
 */
public class DateValue implements Comparable<DateValue>
{
  private static final Pattern TEXT = Pattern.compile(
      "\\s*(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[T ](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:[.,](\\d{1,9}))?)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?\\s*");
  private final ZonedDateTime time;

  private DateValue(ZonedDateTime time)
  {
    this.time = time;
  }

  /** Local time; month 1..12. */
  public DateValue(int year, int month, int day, int hour, int minute, int second, int millisecond)
  {
    this(ZonedDateTime.of(year, month, day, hour, minute, second, millisecond * 1000000, ZoneId.systemDefault()));
  }

  public DateValue(Date date)
  {
    this(ZonedDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()));
  }

  public static DateValue now()
  {
    return new DateValue(ZonedDateTime.now());
  }

  public static DateValue parse(String text) throws FunctionException
  {
    return parse(text, false, true);
  }

  /**
   * Reads "yyyy-MM-dd[ HH:mm[:ss[.fff]]][zone]" (T or space between date and time, one-digit
   * parts allowed). Text without a zone is UTC when assumeUtc is set, else local. A text that does
   * not fit throws when strict is set, else gives null.
   */
  public static DateValue parse(String text, boolean assumeUtc, boolean strict) throws FunctionException
  {
    Matcher m = text == null ? null : TEXT.matcher(text);
    if (m == null || !m.matches())
    {
      if (strict)
        throw new FunctionException("DateError", "Invalid date value [" + text + "].");
      return null;
    }
    try
    {
      String f = m.group(7) == null ? "0" : (m.group(7) + "00000000").substring(0, 9);
      LocalDateTime local = LocalDateTime.of(num(m.group(1)), num(m.group(2)), num(m.group(3)), num(m.group(4)),
          num(m.group(5)), num(m.group(6)), Integer.parseInt(f));
      ZoneId zone = m.group(8) != null ? ZoneOffset.of(m.group(8).length() == 5 ? m.group(8).substring(0, 3) + ":" + m.group(8).substring(3) : m.group(8))
          : assumeUtc ? ZoneOffset.UTC : ZoneId.systemDefault();
      return new DateValue(ZonedDateTime.of(local, zone));
    }
    catch (RuntimeException ex)
    {
      if (strict)
        throw new FunctionException("DateError", "Invalid date value [" + text + "]: " + ex.getMessage());
      return null;
    }
  }

  private static int num(String s)
  {
    return s == null ? 0 : Integer.parseInt(s);
  }

  /** Reads back what toString writes. */
  public static DateValue fromString(String text) throws FunctionException
  {
    return parse(text, true, true);
  }

  public String format(String pattern)
  {
    return format(pattern, false);
  }

  /** toUtc: shows the time in UTC instead of its own zone. */
  public String format(String pattern, boolean toUtc)
  {
    ZonedDateTime t = toUtc ? time.withZoneSameInstant(ZoneOffset.UTC) : time;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < pattern.length(); )
    {
      char c = pattern.charAt(i);
      int n = 1;
      while (i + n < pattern.length() && pattern.charAt(i + n) == c)
        n++;
      if (c == '\'')
      {
        int end = pattern.indexOf('\'', i + 1);
        end = end < 0 ? pattern.length() : end;
        sb.append(pattern, i + 1, end);
        i = end + 1;
        continue;
      }
      switch (c)
      {
        case 'y': sb.append(pad(n == 2 ? t.getYear() % 100 : t.getYear(), n)); break;
        case 'M': sb.append(pad(t.getMonthValue(), n)); break;
        case 'd': sb.append(pad(t.getDayOfMonth(), n)); break;
        case 'H': sb.append(pad(t.getHour(), n)); break;
        case 'h': sb.append(pad((t.getHour() + 11) % 12 + 1, n)); break;
        case 'm': sb.append(pad(t.getMinute(), n)); break;
        case 's': sb.append(pad(t.getSecond(), n)); break;
        case 'f': sb.append(pad(t.getNano(), 9).substring(0, Math.min(n, 9))); break;
        case 't': sb.append(t.getHour() < 12 ? "AM" : "PM"); break;
        case 'z':
          int secs = t.getOffset().getTotalSeconds();
          sb.append(secs < 0 ? '-' : '+').append(pad(Math.abs(secs) / 3600, 2));
          if (n >= 3)
            sb.append(':').append(pad(Math.abs(secs) / 60 % 60, 2));
          break;
        default: sb.append(pattern, i, i + n);
      }
      i += n;
    }
    return sb.toString();
  }

  private static String pad(int value, int width)
  {
    String s = Integer.toString(value);
    return s.length() >= width ? s : "0".repeat(width - s.length()) + s;
  }

  public int compareTo(DateValue other)
  {
    return time.toInstant().compareTo(other.time.toInstant());
  }

  /** this minus other, in unit 0 = milliseconds, 1 = seconds, 2 = minutes, 3 = hours, 4 = days. */
  public double difference(DateValue other, int unit)
  {
    double ms = Duration.between(other.time.toInstant(), time.toInstant()).toMillis();
    double[] per = {1, 1000, 60000, 3600000, 86400000};
    return ms / per[unit];
  }

  public String toString()
  {
    return format("yyyy-MM-dd'T'HH:mm:ss.fffzzz", true);
  }
}
