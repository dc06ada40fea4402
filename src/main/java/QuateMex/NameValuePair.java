/*
 * Holds a name and a value, and parses or builds delimited lists of such pairs. parseListInto
 * walks the text with a two-state scanner and uses extractToken to trim keys, and to trim and
 * unquote values. joinWith writes each pair as name="value", which the parser reads back, and
 * findValue looks names up ignoring case.
 */
package QuateMex;

import java.util.Vector;

class NameValuePair
{
  private String name = "";
  private String value = "";
  private static final int STATE_KEY = 0;
  private static final int STATE_VALUE = 1;

  /**
   * Narrows [iStart, iEnd) by dropping surrounding whitespace when trim is set, then at most one
   * leading and one trailing double quote when unquote is set. Each quote is removed on its own,
   * so "abc gives abc.
   */
  private static String extractToken(char[] buffer, int iStart, int iEnd, boolean trim, boolean unquote)
  {
    int nStart = iStart;
    int nEnd = iEnd;

    if (trim)
    {
      while ((nStart < buffer.length) && (isSpace(buffer[nStart]))) {
        nStart++;
      }
      while ((nEnd > nStart) && (isSpace(buffer[(nEnd - 1)]))) {
        nEnd--;
      }
    }
    if (unquote)
    {
      if ((nStart < nEnd) && (buffer[nStart] == '"')) {
        nStart++;
      }
      if ((nStart < nEnd) && (buffer[(nEnd - 1)] == '"')) {
        nEnd--;
      }
    }
    return new String(buffer, nStart, nEnd - nStart);
  }

  private static boolean isSpace(char c)
  {
    return Character.isWhitespace(c);
  }

  public static Vector parseList(String text, char delim)
    throws ComponentException
  {
    Vector values = new Vector();
    parseListInto(values, text, delim);
    return values;
  }

  // Splits name=value pairs on delim; a quoted value may contain the delimiter.
  public static Vector parseListInto(Vector responseList, String text, char delim)
    throws ComponentException
  {
    String key = "";

    String value = "";

    // STATE_KEY reads a key and STATE_VALUE reads a value. Quotes are only tracked in STATE_VALUE,
    // so a quote inside a key is kept.
    int iState = STATE_KEY;

    int iTokenStart = 0;

    int iTokenEnd = 0;

    boolean inQuotes = false;

    int iCurrent = 0;

    char[] textStr = text.toCharArray();

    // For a=1; b="x;y"; c with delimiter ';' this yields (a, 1), (b, x;y) and (c, empty). The
    // quoted semicolon is passed over while inQuotes is set, and the quotes are removed when the
    // value is extracted.
    for (iCurrent = 0; iCurrent < textStr.length; iCurrent++)
    {
      char c = textStr[iCurrent];
      switch (iState)
      {
      case STATE_KEY:
        if (c == '=')
        {
          key = extractToken(textStr, iTokenStart, iCurrent, true, false);
          iState = STATE_VALUE;
          iTokenStart = iCurrent + 1;
        }
        else if (c == delim)
        {
          // A delimiter before any '=' stores a pair with an empty value; a;;b also stores a pair
          // whose name is empty.
          key = extractToken(textStr, iTokenStart, iCurrent, true, false);
          responseList.addElement(new NameValuePair(key, ""));
          iTokenStart = iCurrent + 1;
        }
        break;

      case STATE_VALUE:
        // A value with an unclosed quote runs to the end of the text.
        if (c == '"')
        {
          inQuotes = !inQuotes;
        }
        else if ((c == delim) && (!inQuotes))
        {
          value = extractToken(textStr, iTokenStart, iCurrent, true, true);
          responseList.addElement(new NameValuePair(key, value));
          iTokenStart = iCurrent + 1;
          iState = STATE_KEY;
        }
        break;
      }

    }

    // Flushes the last token. A trailing delimiter leaves nothing after it, so a=1; gives one
    // pair, and empty text gives none.
    if (iState == STATE_VALUE)
    {
      value = extractToken(textStr, iTokenStart, iCurrent, true, true);
      responseList.addElement(new NameValuePair(key, value));
    }
    else if (iCurrent > iTokenStart)
    {
      key = extractToken(textStr, iTokenStart, iCurrent, true, false);
      responseList.addElement(new NameValuePair(key, ""));
    }
    return responseList;
  }

  public static String join(Vector pairs)
  {
    return joinWith(pairs, ";");
  }

  public static String joinWith(Vector pairs, String delimiter)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < pairs.size(); i++)
    {
      NameValuePair pair = (NameValuePair)pairs.elementAt(i);
      sb.append(pair.toString());
      if (i < pairs.size() - 1) {
        sb.append(delimiter);
      }
    }
    return sb.toString();
  }

  /**
   * Returns the first pair whose name matches, ignoring case; an empty string comes back both for
   * no match and for an empty value.
   */
  public static String findValue(Vector pairs, String name)
  {
    for (int i = 0; i < pairs.size(); i++)
    {
      NameValuePair curPair = (NameValuePair)pairs.elementAt(i);
      if (curPair.matchesName(name)) {
        return curPair.getValue();
      }
    }
    return "";
  }

  public NameValuePair(String initialName, String initialValue)
  {
    this.name = initialName;
    this.value = initialValue;
  }

  public void setName(String newName)
  {
    this.name = newName;
  }

  public String getName()
  {
    return this.name;
  }

  public void setValue(String newValue)
  {
    this.value = newValue;
  }

  public String getValue()
  {
    return this.value;
  }

  public boolean matchesName(String test)
  {
    return test.equalsIgnoreCase(this.name);
  }

  @Override
  public String toString()
  {
    return this.name + "=\"" + this.value + "\"";
  }
}
