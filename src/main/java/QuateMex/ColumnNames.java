/*
 * Compares column names ignoring case; a null first name never matches.
 */
package QuateMex;

public class ColumnNames {
    /**
     * Column names are case-insensitive.
     */
    public static boolean matches(String name, String other) {
        return name != null && name.equalsIgnoreCase(other);
    }
}
