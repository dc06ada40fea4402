package QuateMex;

/** 
 * Removes the white space from the string represented by the atttribute value.
 * <br><b>Usage:</b><br><code>[rss:attr | nowhitespace() ]</code>
 */

public class NoWhitespaceFormatter extends FormatterBase implements InfoFunction {

	final static String WHITESPACE_REGEX = "\\s+";

	public String getInfo() {
		return "<rsb:info title='[rss:attr | nowhitespace() ]' desc='Removes the white space from the string represented by the atttribute value.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='The string without the space.'/></rsb:info>";
	}

	@Override
	public String evaluate(String value, String[] args) throws FunctionException 
	{
		// Every run of whitespace is removed, so " a b\tc " gives "abc". args is ignored, and a
		// null value throws NullPointerException.
		return value.replaceAll(WHITESPACE_REGEX, "");
	}
}
