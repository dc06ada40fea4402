/*
 * One binary node of a WHERE condition tree. SqlParser chains these to the left, so a AND b AND c
 * becomes And(And(a, b), c).
 */
package QuateMex;

/**
 * left AND right, or left OR right.
 */
public class LogicalCondition extends Condition {
    public final LogicalOperator operator;
    public final Condition left;
    public final Condition right;

    public LogicalCondition(LogicalOperator operator, Condition left, Condition right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }
}
