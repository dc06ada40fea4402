package QuateMex;

/**
 * A node of a parsed WHERE clause: a LogicalCondition joining two conditions or a
 * ComparisonCondition testing one column.
 */
public abstract class Condition {
}
