/*
 * Lists the modules reported by a REST metadata request and emits one output row per module,
 * carrying its field descriptions as JSON. loadMetadata makes a single POST, then parses the same
 * response twice: first for the module names under full_module_list, then for each module's fields
 * object. Each fields object is parsed a third time into per-field rows, which buildFieldsJson
 * turns into the Fields output. Modules with no qualifying field produce no row.
 */
package QuateMex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * Gets the metadata for the SugarCRM organization.
 */

public class SugarMetadataProvider extends BaseResource implements MetadataProvider {
	private RecordCursor metadataSource = null;
	private ScriptContext connection = null;
	private  StringBuilder jsonBuffer = new  StringBuilder();
	private int moduleCount = 0;
	private Hashtable<String,String> fieldCache = new Hashtable<String,String>(); 
	protected StringBuffer outputBuffer = new StringBuffer();
	protected boolean enabled = true;
	protected FunctionException error;

	public String getInfo() 
	{
		// Builds the description from the shared connection and module input fragments.
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info desc='Gets the metadata for the Sugar CRM organization.'>");
		sb.append(BaseResource.connectionInputsXml); 
		sb.append(BaseResource.moduleInputXml);
		sb.append("</rsb:info>");
		return sb.toString();
	}

	public void loadMetadata(ScriptContext conn) throws FunctionException 
	{
		connection = conn;
		// The URL is restBaseUrlTemplate with the connection's url input substituted, plus a
		// filter asking for both the module list and the module definitions in one reply.
		String response = executeRequest(conn, Util.format(restBaseUrlTemplate + "/metadata?type_filter=full_module_list,modules", new String[] {conn.getInput("url")} ), null, "POST");
		Vector moduleNameList = new Vector();
		JsonRowParser parser = new JsonRowParser(conn);
		ArrayList moduleListPaths = new  ArrayList();
		moduleListPaths.add("/json/full_module_list/");
		parser.setPaths(null, moduleListPaths, true);
		parser.parse(response);
		ArrayList rowList = parser.getRows();
		if(rowList.size() < 1) throw new FunctionException("SugarCRMException", "Failed to get moudle list from SugarCRM");
		ValueAccessor va = (ValueAccessor)rowList.get(0);
		// Keys ending in repeatelementorder or starting with _ are skipped; each remaining key's
		// value is taken as a module name.
		for(String key: va.getKeys("*")) {
			if(!key.endsWith("repeatelementorder") && !key.startsWith("_"))
				moduleNameList.add(va.getValue(key));
		}

		JsonRowParser moduleParser = new JsonRowParser(conn);
		Hashtable fieldPathToModule = new  Hashtable();
		ArrayList rowPaths = new  ArrayList();
		// Maps each module's fields path to its name, so the second parse yields a row whose keys
		// are module names and whose values are the raw fields JSON.
		for(String moduleName : (Vector<String>) moduleNameList) {
			fieldPathToModule.put("/json/modules/"+moduleName+"/fields", moduleName);
		}
		moduleParser.setPathMap(fieldPathToModule);
		moduleParser.setNested(false);
		moduleParser.setPaths(null, rowPaths,false);

		moduleParser.parse(response);
		ArrayList list = moduleParser.getRows();
		ValueAccessor fieldsRow = (ValueAccessor)list.get(0);
		for(String moduleName: fieldsRow.getKeys("*")) {
			String moduleFields = fieldsRow.getValue(moduleName);
			JsonRowParser fieldParser = new JsonRowParser(conn);
			ArrayList fieldPaths = new  ArrayList();
			fieldPaths.add("/json/*");
			fieldParser.setPaths(null, fieldPaths, true);
			// moduleFields is parsed again as JSON, and every child of its root becomes one field row.
			fieldParser.parse(moduleFields);
			String json = buildFieldsJson(fieldParser.getRows());
			// A module with no usable field is skipped and emits no row.
			if(json == null) continue;
			// Each pair of outputs is committed as one row before the next module overwrites them.
			conn.setOutput("TableName", moduleName);
			conn.setOutput("Fields", json);
			conn.commitRow();
		}
	}

	// Returns the module's fields as a JSON object, or null when no field qualifies.
	private String buildFieldsJson(ArrayList<ValueAccessor> rows) throws FunctionException {
		StringBuilder sb = new  StringBuilder();
		int count = 0;
		sb.append("{");
		for(ValueAccessor va : rows) {
			String fieldName = va.getValue("name");
			// Skips fields with no name, names starting with _, and any field that has a
			// relationship value.
			if(fieldName == null || fieldName.startsWith("_") || va.getValue("relationship") != null) continue;
			// Surrounding double quotes are stripped before escaping, so "id" becomes id.
			if(fieldName.startsWith("\"") && fieldName.endsWith("\"")) fieldName = fieldName.substring(1, fieldName.length()-1);
			String fieldType = va.getValue("type");
			String description = va.getValue("comment");
			String isNullable = va.getValue("isnull");
			String isReadOnly = va.getValue("readonly");
			String columnsize = va.getValue("len");
			String id_name = va.getValue("id_name");
			fieldName = Util.escape(fieldName, false);
			// Null or empty attributes become empty strings, so every entry has all seven keys.
			fieldType = Util.isNullOrEmpty(fieldType) ? "" : Util.escape(fieldType, false);
			description = Util.isNullOrEmpty(description) ? "" : Util.escape(description, false);
			isNullable = Util.isNullOrEmpty(isNullable) ? "" : Util.escape(isNullable, false);
			isReadOnly = Util.isNullOrEmpty(isReadOnly) ? "" : Util.escape(isReadOnly, false);
			columnsize = Util.isNullOrEmpty(columnsize) ? "" : Util.escape(columnsize, false);
			id_name = Util.isNullOrEmpty(id_name) ? "" : Util.escape(id_name, false);
			// Before the first entry only the opening brace is present, so a comma goes before
			// each later entry.
			if(sb.length() > 1) sb.append(",");
			// Keys count kept fields only: with three rows and the second skipped, they are field0
			// and field1.
			sb.append("\"field" + count + "\": {");
			sb.append("\"name\": \"" + fieldName + "\",");
			sb.append("\"datatype\": \"" + fieldType + "\",");

			sb.append("\"description\": \"" + description + "\",");
			sb.append("\"isNullable\": \"" + isNullable + "\",");
			sb.append("\"isReadOnly\": \"" + isReadOnly + "\",");
			sb.append("\"columnsize\": \"" + columnsize + "\",");
			sb.append("\"id_name\": \"" + id_name + "\"");
			sb.append("}");
			count++;
		}
		sb.append("}");
		return count > 0 ? sb.toString() : null;
	}
}
