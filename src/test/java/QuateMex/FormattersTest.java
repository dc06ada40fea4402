/*
 * Unit tests for four value functions, each called directly with an input string and a parameter
 * array, checking both the results and the exact FunctionException messages for bad parameters.
 */
package QuateMex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class FormattersTest
{
    /**
     * Runs the call, requires it to throw FunctionException, and returns the message so each check
     * can compare the full text.
     */
    private static String message(Executable call)
    {
        return assertThrows(FunctionException.class, call).getMessage();
    }

    @Test
    void endsWithAndNoWhitespace() throws Exception
    {
        EndsWithFormatter endsWith = new EndsWithFormatter();
        assertEquals("yes", endsWith.evaluate("report.csv", new String[] { ".csv", "yes", "no" }));
        // The suffix match is case-sensitive: .CSV does not end report.csv, and with no yes/no
        // values given the result is the plain word false.
        assertEquals("false", endsWith.evaluate("report.csv", new String[] { ".CSV" }));
        assertEquals("You must set at least one parameter.", message(() -> endsWith.evaluate("x", new String[0])));

        NoWhitespaceFormatter noWhitespace = new NoWhitespaceFormatter();
        // Spaces, tabs and newlines are all removed, and the parameter array may be null here.
        assertEquals("abc", noWhitespace.evaluate(" a b\tc\n", null));
        assertThrows(NullPointerException.class, () -> noWhitespace.evaluate(null, null));
    }

    @Test
    void printJoinsTheValues() throws Exception
    {
        JoinFormatter print = new JoinFormatter();
        assertEquals("a|b|c", print.join(new String[] { "a", "b", "c" }, new String[] { "|" }));
        // With a null separator array the values are joined by a comma.
        assertEquals("a,b", print.join(new String[] { "a", "b" }, null));
        assertEquals("Attribute value is required.", message(() -> print.join(new String[0], null)));
    }

    @Test
    void randomStaysBelowItsLimit() throws Exception
    {
        RandomIntegerFunction random = new RandomIntegerFunction();
        for (int i = 0; i < 50; i++)
        {
            // Fifty draws with the limit 3 must each fall from 0 to 2, so the limit is exclusive.
            int n = Integer.parseInt(random.evaluate("attr", new String[] { "3" }));
            assertTrue(n >= 0 && n < 3, "got " + n);
        }
        assertEquals("Invalid integer value [ten].", message(() -> random.evaluate("attr", new String[] { "ten" })));
    }

    @Test
    void dateTimeFromParts() throws Exception
    {
        DateTimeFromPartsFunction f = new DateTimeFromPartsFunction();
        // Single-digit parts are zero-padded: month 2 becomes 02 and 7 milliseconds become 007.
        // February 29 of the leap year 2024 is accepted.
        assertEquals("2024-02-29 13:05:09.007", f.execute(new String[] { "2024", "2", "29", "13", "5", "9", "7" }));
        assertEquals("Month is not a valid value.", message(() -> f.execute(new String[] { "2024", "x", "1", "0", "0", "0", "0" })));
        assertEquals("You must set seven parameters.", message(() -> f.execute(new String[] { "2024" })));
    }
}
