package QuateMex;

/**
 * A column named in a statement, without its quotes or brackets.
 */
public class ColumnRef {
    public final String name;

    public ColumnRef(String name) {
        this.name = name;
    }
}
