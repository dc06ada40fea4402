package QuateMex;

import java.util.Hashtable;

public class UrlParser {
    /**
     * The Name=value pairs of a connection string separated by ';' (a quoted value may hold ';'),
     * as NameValuePair.parseList reads them. Pairs without a name are left out.
     */
    public static Hashtable parse(String text) {
        Hashtable<String, String> properties = new Hashtable<>();
        for (Object o : NameValuePair.parseList(text, ';')) {
            NameValuePair pair = (NameValuePair) o;
            if (!pair.getName().isEmpty()) {
                properties.put(pair.getName(), pair.getValue());
            }
        }
        return properties;
    }
}
