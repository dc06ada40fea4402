package QuateMex;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed statement: SELECT, INSERT, UPDATE or DELETE on one table.
 */
public class SqlQuery {
    public String command;
    public String table;
    /** The selected columns, null for '*'. */
    public List<String> columns;
    /** "Column ASC" or "Column DESC" per ORDER BY item. */
    public final List<String> orderBy = new ArrayList<>();
    /** The LIMIT, 0 when there is none. */
    public int limit;
    /** The number of '?' parameters. */
    public int parameterCount;
    WhereClause where;
    ModifyClause insert;
    ModifyClause update;

    public WhereClause getWhere() {
        return where;
    }

    public ModifyClause getInsert() {
        return insert;
    }

    public ModifyClause getUpdate() {
        return update;
    }
}
