package QuateMex;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Helpers of the template engine for values and errors.
 */
class ValueUtil
{
    /** Whether value fits pattern, where * stands for any text and ? for one character (any case). */
    static boolean matches(String value, String pattern)
    {
        if (pattern == null)
            return false;
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray())
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
            .matcher(value == null ? "" : value).matches();
    }

    /** A message for an error that carries none: its cause's message, its details, or its code. */
    static String describe(FunctionException e)
    {
        if (e.getCause() != null && e.getCause().getMessage() != null)
            return e.getCause().getMessage();
        if (e.getDetails() != null)
            return e.getDetails();
        return "The operation failed with error code " + e.getCode() + ".";
    }

    static Enumeration<String> keys(HashMap<String, ?> map)
    {
        return Collections.enumeration(map.keySet());
    }
}
