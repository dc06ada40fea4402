package QuateMex;

/** 
 * Determines whether the attribute value ends with the specified parameter. Returns true (or iftrue) if the attribute ends with the value and false (or iffalse) if not. 
 * <br><b>Usage:</b><br><code>[rss:attr | endswith(substring[, iftrue][, iffalse]) ]</code>
 * @param 1 The string expected at the end.
 * @param 2 The optional value returned if the attribute value ends with the parameter value.
 * @param 3 The optional value returned if the attribute value does not end with the parameter value.
 */

public class EndsWithFormatter extends FormatterBase implements InfoFunction {
	public String getInfo() {
		return "<rsb:info title='[rss:attr | endswith(substring[, iftrue][, iffalse])]' desc='Determines whether the attribute value ends with the specified parameter. Returns true (or iftrue) if the attribute ends with the value and false (or iffalse) if not.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='substring' desc='The string expected at the end.' required='true' /><input name='iftrue' desc='The optional value returned if the attribute value ends with the parameter value.' default= 'true' /><input name='iffalse' desc='The optional value returned if the attribute value does not end with the parameter value.' default= 'false' /><output desc='The string true/false or iftrue/iffalse as described.'/></rsb:info>";
	}

	@Override
	public String evaluate(String value, String[] args) throws FunctionException {
		String iftrue, iffalse;

		// Only the suffix is required. Arguments after the third are ignored.
		if(args.length < 1)
			throw new FunctionException(Util.getSourceName(this), "You must set at least one parameter.");

		// A missing second or third argument defaults to the string "true" or "false".
		iftrue = args != null && args.length > 1 ? args[1] : "true";
		iffalse = args != null && args.length > 2 ? args[2] : "false";

		// The match is case-sensitive, and an empty suffix always matches. For example,
		// "report.csv" with (".csv", "yes", "no") gives "yes".
		return value.endsWith(args[0]) ? iftrue : iffalse;
	}

}
