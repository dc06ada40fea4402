package QuateMex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the licence server's JSON answers: a stored licence is the server's grant as it came.
 */
public class LicenseInfo
{
  /** The licence type the grant names, or "" when there is no grant or it names none. */
  public static String LIC_TYPE_OF_LICENSE(String licence)
  {
    String type = field(licence, "type");
    return type == null ? "" : type;
  }

  /** A top-level string or number field of a JSON object, or null. */
  static String field(String json, String name)
  {
    if (json == null)
      return null;
    Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(json);
    if (!m.find())
      return null;
    return m.group(1) != null ? m.group(1).replaceAll("\\\\(.)", "$1") : m.group(2);
  }
}
