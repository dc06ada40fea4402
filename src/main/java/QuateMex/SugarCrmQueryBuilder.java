/*
 * Translates a parsed query held in a QueryContext into Sugar JSON fragments: a filter array from
 * the WHERE tree, a field object for an insert or update, and an order string built from the base
 * class's orderby output. toSugarJson sends each operation name to buildSugarJson and falls back
 * to the base class when that yields an empty string. appendFilterClause walks the WHERE tree
 * recursively, writing each comparison into shared AND and OR buffers. appendValues and
 * formatValue turn assignments into quoted, type-formatted field pairs, with types taken from the
 * schema or the parameter list.
 */
package QuateMex;

import java.util.Iterator;
import java.util.List;

public class SugarCrmQueryBuilder extends BaseQueryFunction {

    	// New QueryBuilder functions
    	public static final String SUGAR_FILTER = "SugarFilter";
    	public static final String SUGAR_INSERT = "SugarInsert";
    	public static final String SUGAR_UPDATE = "SugarUpdate";
    	public static final String SUGAR_ORDER  = "SugarOrder";

    /**
     * Pattern handed to DateValue.format for every insert or update value whose type starts with
     * "date".
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:sszzz";

    private String culture;

    @Override
    public List<String> getSugarOperations() {
        // The parent's list is extended in place, so it must be mutable. The four names here are
        // recognised on top of whatever operations the parent already lists.
        List<String> ret = super.getSugarOperations();
        ret.add(SUGAR_FILTER);
        ret.add(SUGAR_INSERT);
        ret.add(SUGAR_UPDATE);
        ret.add(SUGAR_ORDER);
        return ret;
    }

    @Override
    public String toSugarJson(String operation, QueryContext context) throws FunctionException {

        String json = buildSugarJson(operation, context);
        // Any empty result goes to the base class. That includes an unknown operation, a WHERE
        // with no conditions, and an insert whose values are all blank.
        if (json == null || json.length() <= 0) {
            json = super.toSugarJson(operation, context);
        }
        return json;
    }

    private String buildSugarJson(String operation, QueryContext context) throws FunctionException {
        List<ValueAccessor> schema = context.schema;
        // The schema is required for every operation, even ORDER, which never reads it.
        if (schema == null) {
            throw new FunctionException("SugarCRMError", "Schema is null");
        }

        culture = context.settings.get("culture");

        if (operation.equalsIgnoreCase(SUGAR_FILTER)) {
            // ___________________________ FILTER __________________________

            StringBuilder filter = new StringBuilder();

            StringBuilder and = new StringBuilder();
            StringBuilder or = new StringBuilder();

            if (context.query != null && context.query.getWhere() != null && context.query.getWhere().condition != null) {
                // The root call passes isOr false, so a lone comparison, or one directly under an
                // AND, lands in the AND buffer.
                appendFilterClause(context.query.getWhere().condition, context.parameters, and, or, false, schema);
            }

            if (and.length() > 0) {
                filter.append("\"$and\":[" + and.toString() + "]");
            }
            if (or.length() > 0) {
                if (filter.length() > 0) {
                    filter.append(",");
                }
                filter.append("\"$or\":[" + or.toString() + "]");
            }

            // Both buffers become keys of one object. For example, WHERE a = 1 gives
            // "filter":[{"$and":[{"a":{"$equals":"1"}}]}].
            return filter.length() > 0 ? "\"filter\":[{" + filter.toString() + "}]" : "";
        } else if (operation.equalsIgnoreCase(SUGAR_INSERT)) {
            // ___________________________ INSERT __________________________

            StringBuilder fields = new StringBuilder();
            if (context.query != null && context.query.getInsert() != null && context.query.getInsert().values != null) {
                appendValues(fields, context.parameters, schema, context.query.getInsert().values);
            }
            return fields.length() > 0 ? "{" + fields.toString() + "}" : "";
        } else if (operation.equalsIgnoreCase(SUGAR_UPDATE)) {
            // ___________________________ UPDATE __________________________

            StringBuilder fields = new StringBuilder();
            if (context.query != null && context.query.getUpdate() != null && context.query.getUpdate().values != null) {
                appendValues(fields, context.parameters, schema, context.query.getUpdate().values);
            }
            return fields.length() > 0 ? "{" + fields.toString() + "}" : "";
        } else if (operation.equalsIgnoreCase(SUGAR_ORDER)) {
            // ___________________________ ORDER BY __________________________
            // Simple functionality to map orderby snippet to new Sugar method to support ordering by multiple fields.

            StringBuilder order = new StringBuilder();
            String orderBy = super.toSugarJson("orderby", context);

            // The base orderby text is expected to look like "Name ASC,Created desc". That input
            // becomes "name:ASC,created:DESC". Each item must carry a direction word after the
            // column, and any word other than ASC means DESC.
            String[] items = StringUtil.split(orderBy, true, ",");

            for (String f : items) {
                String[] parts = StringUtil.split(f, true, " ");

                if (order.length() > 0) {
                    order.append(",");
                }

                order.append(parts[1].trim().toUpperCase().equals("ASC") ? parts[0].toLowerCase() + ":ASC" : parts[0].toLowerCase() + ":DESC");
            }

            return order.toString();
        }

        return "";
    }

    /**
     * isOr picks which buffer a comparison is written to. Callers building a nested group pass the
     * same builder as both buffers, so the group collects every comparison regardless of flag.
     */
    private void appendFilterClause(Condition filter, List<ParamValue> parameters, StringBuilder and, StringBuilder or, boolean isOr, List<ValueAccessor> schema) throws FunctionException {
        if (filter == null)
            return;
        
        // Logical AND/OR node
        if (filter instanceof LogicalCondition) {
            LogicalCondition lc = (LogicalCondition) filter;
            boolean newIsOr = false;
            
            // Any operator besides And and Or leaves newIsOr false, so its children are treated as
            // AND.
            switch (lc.operator) {
            case And:
                newIsOr = false;
                break;
            case Or:
                newIsOr = true;
                break;
            }

            // Both sides get the flag of this node, so each comparison lands in the AND or OR list
            // of its nearest logical parent. A side joined by the other operator becomes one nested
            // group in this node's list, so (a AND b) OR c keeps its meaning.
            for (Condition side : new Condition[] {lc.left, lc.right}) {
                if (side instanceof LogicalCondition && ((LogicalCondition) side).operator != lc.operator) {
                    StringBuilder group = new StringBuilder(), list = newIsOr ? or : and;
                    // Example: (a AND b) OR c. The root is Or; its left side is an And node, so a
                    // and b are written into a fresh group, and {"$and":[a,b]} is appended to the
                    // OR list. c then follows in the same list, giving "$or":[{"$and":[a,b]},c].
                    appendFilterClause(side, parameters, group, group, newIsOr, schema);
                    list.append((list.length() > 0 ? "," : "") + "{\"" + (newIsOr ? "$and" : "$or") + "\":[" + group + "]}");
                } else
                    appendFilterClause(side, parameters, and, or, newIsOr, schema);
            }
        } else {
            ComparisonCondition cond = (ComparisonCondition) filter;

            // Upper-casing lets "like" or "is not" match the checks below.
            String sql_op = cond.operator.toUpperCase();

            String sql_col = cond.column.name.toLowerCase();
            // The raw text is either a literal or a parameter name. A matched parameter replaces
            // it, and a null parameter value becomes empty. An unmatched parameter name is sent as
            // written.
            String sql_val = cond.value.raw.toString();

            if(cond.value.isParameter() && parameters != null){
                ParamValue pv = ParamLookup.find(parameters, cond.value.raw);
                if(pv != null){
                    if(pv.value == null)
                        sql_val = "";
                    else
                        sql_val = pv.value.toString();
                }
            }

            String sugar_op = "";
            boolean useQuotes = true;
            if (sql_op.equals("=")) {
                sugar_op = "$equals";
            } else if (sql_op.equals("<>") || sql_op.equals("!=")) {
                sugar_op = "$not_equals";
            } else if (sql_op.equals(">=")) {
                sugar_op = "$gte";
            } else if (sql_op.equals("<=")) {
                sugar_op = "$lte";
            } else if (sql_op.equals("<")) {
                sugar_op = "$lt";
            } else if (sql_op.equals(">")) {
                sugar_op = "$gt";
            } else if (sql_op.equals("LIKE")) {
                // The % placement picks the operator before every % is stripped. For example,
                // "%abc" becomes $ends "abc", while "ab%c" becomes $equals "abc".
                if (sql_val.startsWith("%") && sql_val.endsWith("%")) {
                    sugar_op = "$contains";
                } else if (sql_val.startsWith("%")) {
                    sugar_op = "$ends";
                } else if (sql_val.endsWith("%")) {
                    sugar_op = "$starts";
                } else {
                    sugar_op = "$equals";
                }

                // remove all % from the value
                sql_val = sql_val.replace("%", "");
            } else if (sql_op.equals("IS")) {
                // The compared value is ignored for IS and IS NOT. The blank check below then
                // turns it into an unquoted empty JSON string.
                sugar_op = "$is_null";
                sql_val = "";
            } else if (sql_op.equals("IS NOT")) {
                sugar_op = "$not_null";
                sql_val = "";
            } else if (sql_op.equals("IN") || sql_op.equals("NOT IN")) {
                // The value must be a ListValue here, or the cast fails. Items are quoted one by
                // one into a JSON array written without outer quotes. Parameters that don't match,
                // or that hold null, are dropped, so an IN can end up as [].
                useQuotes = false;
                sugar_op = sql_op.equals("IN") ? "$in" : "$not_in";
                StringBuilder sb = new StringBuilder();
                ListValue lv = (ListValue) cond.value;
                for (int i = 0; i < lv.size(); i++) {
                    if(lv.get(i).isParameter() && parameters != null){
                        ParamValue pv = ParamLookup.find(parameters, lv.get(i).raw);
                        if(pv != null && pv.value != null){
                            sb.append((sb.length() > 0 ? "," : "") + "\"" + StringUtil.escape("" + pv.value, false) + "\"");
                        }
                    }
                    else{
                        sb.append((sb.length() > 0 ? "," : "") + "\"" + StringUtil.escape(lv.get(i).raw, false) + "\"");
                    }
                }

                sql_val = "[" + sb.toString() + "]";

            } else {
                throw new FunctionException("QueryItemImplException", "Unrecognised operator in WHERE clause: '" + sql_op + "'.");
            }

            // Sanity check
            if (StringUtil.isBlank(sql_val)) {
                // A blank value is sent as "" rather than quoted again. So IS NULL produces
                // {"col":{"$is_null":""}}.
                useQuotes = false;
                sql_val = "\"\"";
            }

            // Any schema column matching this name that carries other:relatedId rejects the
            // filter. The message names that related id column as the one to use.
            for (ValueAccessor va : schema) {
                if (va.get("ColumnName") != null && va.get("ColumnName").toLowerCase().equals(sql_col.toLowerCase()) && !StringUtil.isBlank(va.get("other:relatedId"))) {
                    throw new FunctionException("SugarCRMException", StringUtil.format("SugarCRM does not support filtering related fields by anything other than id.  Use [{0}] instead of [{1}] in the WHERE clause.", new String[] {va.get("other:relatedId"), sql_col}));
                }
            }

            if (isOr) {
                if (or.length() > 0) {
                    or.append(",");
                }
                // Column and value are JSON-escaped. Unquoted values (IN arrays or the empty
                // string) are written raw because they are already valid JSON.
                or.append("{\"" + StringUtil.escape(sql_col, false) + "\":{\"" + sugar_op + "\":" + (useQuotes ? "\"" + StringUtil.escape(sql_val, false) + "\"" : sql_val) + "}}");
            } else {
                if (and.length() > 0) {
                    and.append(",");
                }
                and.append("{\"" + StringUtil.escape(sql_col, false) + "\":{\"" + sugar_op + "\":" + (useQuotes ? "\"" + StringUtil.escape(sql_val, false) + "\"" : sql_val) + "}}");
            }
        }
    }

    /**
     * Builds comma-joined "column":"value" pairs without braces. For example, Name = 'x' gives
     * "name":"x". Skipped assignments and blank values are left out, so a field can never be set
     * to empty this way.
     */
    private void appendValues(StringBuilder sb, List<ParamValue> parameters, List<ValueAccessor> schema, List<Assignment> values) throws FunctionException {
        for (Assignment assignment : values) {
            if(assignment instanceof SkippedAssignment){
                continue;
            }

            String col = assignment.column;
            String val = "";
            String type = "";
            if(assignment.value.isParameter() && parameters != null){
                ParamValue pv = ParamLookup.find(parameters, assignment.value.raw);
                if(pv != null && pv.value != null){
                    val = pv.value.toString();
                    // A parameter's own type is used, while literal values take their type from
                    // the schema below.
                    type = pv.type.toLowerCase();
                }
            }
            else{
                val = assignment.value.raw;

                for(ValueAccessor va: schema){
                    if(va.get("ColumnName") != null && ColumnNames.matches(va.get("ColumnName"), col)){
                        if(!StringUtil.isBlank(va.get("systemdatatype"))){
                            // The first schema column matching the name decides the type, and a
                            // blank systemdatatype counts as "string". With no match, type stays
                            // empty and formatValue passes the value through unchanged.
                            type = va.get("systemdatatype").toLowerCase();
                        }
                        else{
                            type = "string";
                        }
                        break;
                    }
                }
            }

            if (StringUtil.isBlank(val)) {
                continue;
            }            

            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("\"" + StringUtil.escape(col.toLowerCase(), false) + "\":\"" +
                    StringUtil.escape(formatValue(val, type), false) + "\"");
        }
    }

    /**
     * Type prefixes choose the conversion: "date..." is parsed and reformatted with DATE_FORMAT,
     * "bool..." becomes "true" or "false", and anything else, including "double", is returned
     * unchanged. The caller still wraps the result in quotes, so booleans reach the JSON as
     * strings.
     */
    private String formatValue(String value, String type)throws FunctionException{
        String ret = value;
        if(type.startsWith("date")){
            try{
                ret = DateValue.parse(ret, false, true).format(DATE_FORMAT, false);
            }catch(Exception ex){
                // A parse failure surfaces as a FunctionException carrying the original value
                // text.
                throw new FunctionException("Error", "Failed parsing date value [" + value + "]");
            }
        }
        else if(type.equals("double")){
            // Nothing for now
        }
        else if(type.startsWith("bool")){
            try{
                ret = StringUtil.toBoolean(value, false) ? "true" : "false";
            }catch(Exception ex){
                // The fallback given to toBoolean is false; only an exception from it reaches this
                // handler.
                throw new FunctionException("Error", "Failed parsing boolean value [" + value + "]");
            }            
        }

        return ret;
    }
}
