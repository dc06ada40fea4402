package QuateMex;

/**
 * column operator value. The operator is one of = <> != < <= > >= LIKE IS, "IS NOT", IN, "NOT IN";
 * for IN and NOT IN the value is a ListValue, for IS and IS NOT it is the NULL literal.
 */
public class ComparisonCondition extends Condition {
    public final String operator;
    public final ColumnRef column;
    public final ValueExpr value;

    public ComparisonCondition(String operator, ColumnRef column, ValueExpr value) {
        this.operator = operator;
        this.column = column;
        this.value = value;
    }
}
