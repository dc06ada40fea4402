package QuateMex;

import java.util.List;

/**
 * The values an INSERT or UPDATE writes.
 */
public class ModifyClause {
    public final List<Assignment> values;

    public ModifyClause(List<Assignment> values) {
        this.values = values;
    }
}
