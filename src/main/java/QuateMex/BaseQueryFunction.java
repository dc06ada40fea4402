package QuateMex;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns parts of a parsed statement into the text an operation reads. Subclasses add their
 * operations to getSugarOperations and answer them in toSugarJson.
 */
public class BaseQueryFunction {
    /**
     * A new list each call, so that subclasses can add to it.
     */
    public List<String> getSugarOperations() {
        return new ArrayList<>();
    }

    /**
     * "orderby" gives the ORDER BY list as "Column dir, Column dir"; other operations give "".
     */
    public String toSugarJson(String operation, QueryContext context) throws FunctionException {
        if (operation.equalsIgnoreCase("orderby") && context.query != null) {
            return String.join(", ", context.query.orderBy);
        }
        return "";
    }
}
