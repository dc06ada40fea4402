/*
 * Formatter function that returns a random integer below a limit taken from its first argument,
 * with 100 as the default; describeFunction returns the matching info XML.
 */
package QuateMex;

import java.util.Random;

/**
 * Function that returns a random number between 0 and the parameter value.
 * 
 */
public class RandomIntegerFunction extends FormatterFunction implements InfoFunction
{
	/**
	 * One static Random shared by every instance of this function.
	 */
	private static final Random random;

	static
	{
		random = new Random();
	}

	public String describeFunction()
	{
		StringBuilder xml = new StringBuilder("<rsb:info title='[rss:attr | ");
		xml.append(StringUtil.formatterName(this));
		xml.append("([integer_value])]' desc='Returns a random integer between 0 and the parameter value.'>");
		xml.append("<ns prefix=Math             name=http://www.vendor.example/formatters/math />");
		xml.append("<input name='value' desc='The optional value that limits the highest possible random integer. Default is 100.' default='100' />");
		xml.append("<output desc='A random integer between 0 and the specified value.'/>");
		xml.append("</rsb:info>");

		return xml.toString();
	}

	@Override
	public String evaluate(String value, String[] arguments) throws FunctionException
	{
		int limit = 100;
		if (arguments != null && arguments.length > 0)
			limit = StringUtil.toInt(arguments[0], 100);
		// nextInt returns 0 through limit - 1, so the default gives 0 to 99; a limit of zero or
		// less makes nextInt throw IllegalArgumentException.
		return StringUtil.intToString(random.nextInt(limit));
	}
}
