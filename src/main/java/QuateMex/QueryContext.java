package QuateMex;

import java.util.List;
import java.util.Map;

/**
 * What SugarCrmQueryBuilder reads: the table's column rows (LISTCOLUMNS), the connection's
 * settings, the parsed statement and the bound parameters.
 */
public class QueryContext {
    public final List<ValueAccessor> schema;
    public final Map<String, String> settings;
    public final SqlQuery query;
    public final List<ParamValue> parameters;

    public QueryContext(List<ValueAccessor> schema, Map<String, String> settings, SqlQuery query, List<ParamValue> parameters) {
        this.schema = schema;
        this.settings = settings;
        this.query = query;
        this.parameters = parameters;
    }
}
