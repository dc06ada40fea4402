package QuateMex;

/**
 * column = value in the SET list of an UPDATE, or one column and its value of an INSERT.
 */
public class Assignment {
    public final String column;
    public final ValueExpr value;

    public Assignment(String column, ValueExpr value) {
        this.column = column;
        this.value = value;
    }
}
