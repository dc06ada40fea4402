package QuateMex;

/**
 * The WHERE clause of a statement.
 */
public class WhereClause {
    public final Condition condition;

    public WhereClause(Condition condition) {
        this.condition = condition;
    }
}
