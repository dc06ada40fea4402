/*
 * Checks three helpers: parsing a separated name=value list, filling message templates into
 * FunctionException, and naming an API method after a class.
 */
package QuateMex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

/** L11: the name/value lists, the localized messages and the API method names. */
class NamePartsTest
{
    @Test
    void pairsMessagesAndApiNames()
    {
        // The quoted value keeps its semicolon, spaces around pairs are dropped, and an empty
        // value gives "".
        Vector pairs = NameValuePair.parseList("User=a; Password=\"x;y\" ;Other=", ';');
        assertEquals("x;y", NameValuePair.findValue(pairs, "Password"));
        assertEquals("", NameValuePair.findValue(pairs, "Other"));

        // {0} is filled from the arguments, and the cause's class and message go into the details.
        FunctionException e = MessageLocalizer.createException(null, "C", "can't {0}", new IllegalStateException("inner"), new Object[] {"go"});
        assertEquals("can't go", e.getMessage());
        assertEquals("C", e.getCode());
        assertTrue(e.getDetails().contains("IllegalStateException: inner"));
        // With no arguments the placeholder stays as written.
        assertEquals("{0}", MessageLocalizer.localize(null, "{0}", new Object[0]));

        ApiMethodInfo info = new ApiMethodInfo(java.util.Map.Entry.class, "op", ApiMethodInfo.TYPE_ITEM);
        assertEquals("Entry", info.getSimpleName());
        assertEquals("Item", info.getKindLabel());
        assertEquals("item:java.util.Map.Entry", info.getFullName());
    }
}
