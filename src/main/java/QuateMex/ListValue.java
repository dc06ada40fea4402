package QuateMex;

import java.util.List;

/**
 * The value list of IN and NOT IN.
 */
public class ListValue extends ValueExpr {
    private final List<ValueExpr> items;

    public ListValue(List<ValueExpr> items) {
        super("", false);
        this.items = items;
    }

    public int size() {
        return items.size();
    }

    public ValueExpr get(int index) {
        return items.get(index);
    }
}
