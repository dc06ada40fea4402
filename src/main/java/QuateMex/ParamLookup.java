/*
 * Searches the bound parameters in order by name, ignoring case. Null entries are skipped, and the
 * first match wins.
 */
package QuateMex;

import java.util.List;

public class ParamLookup {
    /**
     * The parameter named name (case-insensitive), or null.
     */
    public static ParamValue find(List<ParamValue> parameters, String name) {
        for (ParamValue p : parameters) {
            if (p != null && p.name.equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }
}
