package QuateMex;

/**
 * The operator of a LogicalCondition.
 */
public enum LogicalOperator {
    And, Or
}
