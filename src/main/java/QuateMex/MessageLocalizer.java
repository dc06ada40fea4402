/*
 * Holds one process-wide language and locale and uses them to translate and format messages and to
 * build FunctionExceptions from them. setLanguage changes the state that localize and
 * formatMessage read. Translation is skipped for English, and formatting is done only when
 * arguments are passed.
 */
package QuateMex;

import java.text.MessageFormat;
import java.util.Locale;

public class MessageLocalizer
{
  public static String EN = "en";

  public static String JP = "jp";
  private static String currentLanguage = EN;

  private static Locale locale = Locale.ENGLISH;

  public static void setLanguage(String langCode)
  {
    synchronized (currentLanguage)
    {
      currentLanguage = langCode;

      // "jp" selects the Japanese locale; any other code the English one.
      locale = currentLanguage.equals("jp") ? Locale.JAPANESE : Locale.ENGLISH;
    }
  }

  private static String formatMessage(String msg, Object[] args)
  {
    String str = "";
    if (!StringUtil.isEmpty(msg))
    {
      // Doubling single quotes keeps apostrophes literal, because MessageFormat treats a single
      // quote as an escape; "can't open {0}" keeps its apostrophe and still has {0} replaced.
      String thisMsg = msg.replaceAll("'", "''");
      MessageFormat fmt = new MessageFormat(thisMsg, locale);

      str = fmt.format(args);
    }
    return str;
  }

  public static String localize(ResourceManager resManager, String msg, Object[] args)
  {
    String resultMsg = msg;
    if ((resManager != null) && (!currentLanguage.equals(EN)))
    {
      resultMsg = resManager.translate(currentLanguage, resultMsg);
    }
    if (args.length > 0)
    {
      resultMsg = formatMessage(resultMsg, args);
    }
    return resultMsg;
  }

  public static FunctionException createException(ResourceManager resManager, String code, String msg, Object[] args)
  {
    return createException(resManager, code, msg, null, args);
  }

  public static FunctionException createException(ResourceManager resManager, String code, String msg, Throwable nestedException, Object[] args)
  {
    msg = localize(resManager, msg, args);
    FunctionException e = new FunctionException(code, msg, nestedException);
    // The nested exception's stack trace is kept as the detail text.
    if (nestedException != null)
      e.setDetail(StringUtil.stackTrace(nestedException));
    return e;
  }
}
