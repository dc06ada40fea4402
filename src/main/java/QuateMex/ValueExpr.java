package QuateMex;

/**
 * A literal or a parameter of a statement. raw is a literal's text (a string without its quotes,
 * NULL as "") or a parameter's name ("?1" for the first '?'), found with ParamLookup.find.
 */
public class ValueExpr {
    public final String raw;
    private final boolean parameter;

    public ValueExpr(String raw, boolean parameter) {
        this.raw = raw;
        this.parameter = parameter;
    }

    public boolean isParameter() {
        return parameter;
    }
}
