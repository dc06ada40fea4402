/*
 * Joins the values of an attribute into one string, placing a delimiter between them. Only the
 * first element of delim is used, and a comma is used when delim is missing or empty.
 */
package QuateMex;

public class JoinFormatter implements InfoFunction
{
  public String getInfo()
  {
    return
        "<rsb:info title='[rss:attr | print([delim])]' " +
        "desc='Returns a string with all the values of the attribute concatenated " +
        "using the specified delimiter.'>" +
          "<ns prefix=String         name=http://www.formats.example/formatters/string />" +
          "<input name='delim' desc='The optional delimiter to separate values with. Default is a comma.' default=','/>" +
          "<output desc='The concatenated values.'/>" +
        "</rsb:info>";
  }

  public String join(String[] value, String[] delim) throws FunctionException
  {
    // A null or empty value array is rejected, rather than producing an empty string.
    if (value == null || value.length < 1)
      throw new FunctionException(StringUtil.functionName(this), "Attribute value is required.");

    String delimiter = ",";
    if (delim != null && delim.length > 0)
      delimiter = delim[0];

    String values = "";
    for (int i = 0; i < value.length; i++ )
    {
      // The delimiter is left off after the last value, so ["a","b","c"] with "|" gives "a|b|c". A
      // null element is added as the text "null" by string concatenation.
      values += value[i] + (i == value.length - 1 ? "" : delimiter);
    }

    return values;
  }

}
