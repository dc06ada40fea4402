package QuateMex;

/**
 * The value bound to a statement parameter and its type name (string, boolean, int, long, double,
 * decimal, datetime, date, time).
 */
public class ParamValue {
    public final String name;
    public final Object value;
    public final String type;

    public ParamValue(String name, Object value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }
}
