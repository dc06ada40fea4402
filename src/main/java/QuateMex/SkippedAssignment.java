package QuateMex;

/**
 * An assignment of DEFAULT: the column is not sent, so the server keeps or sets its default.
 */
public class SkippedAssignment extends Assignment {
    public SkippedAssignment(String column) {
        super(column, new ValueExpr("", false));
    }
}
