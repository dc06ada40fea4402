package QuateMex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Provides a set of metadata rows which describe the columns of a table.
 */
public class SugarTableMetadata extends ConnectionSourceBase implements NamedSource, ItemCallback
{
	private OperationContext ctx;
	private String tableName                  = "";

	/**
	 * Always returns an empty name.
	 */
	public String getSourceName()
	{
		return "";
	}
	public void initialize(OperationContext ctx) throws FunctionException
	{
		this.ctx = ctx;
		DataItem connectObj = ((LanguageService) ctx.getService("language.service")).getObject("_connection");

		// Connection parameters:
		readConnectionParameters(this.ctx);
		// Stored lower-cased so loadColumnMetadata can compare the table name reported back
		// without regard to case.
		tableName = this.ctx.getInput("tableName").toLowerCase();

		params.set("connectionobject", connectObj.get("connectionobject"));
		// With an empty table name no tablename parameter is sent.
		if(!StringUtil.isEmpty(tableName)) params.set("tablename", tableName);
		this.ctx.execute(new MetadataRequest(), params, this);
	}

	/**
	 * Only ASCII a to z change, so "account_name" becomes "Account_Name" and "_id" becomes "_Id".
	 */
	private String capitalizeWords(String s)
	{
		// Upper-cases the first character and every lower-case letter that follows an underscore:

		char[] c = s.toCharArray();
		// Starting from the underscore code makes the first character count as following an
		// underscore.
		char last = 95;

		for(int i=0,ch; i<c.length; i++)
		{
			ch = c[i];

			if(ch >= 97 && ch <= 122)
				if(last == 95)
					ch -= 32;

			c[i] = (char)ch;
			last = (char)ch;
		}

		return new String(c);
	}

	/**
	 * Callback for the metadata request. It pushes one output row per column, and only for the
	 * table requested in initialize.
	 */
	public void loadColumnMetadata(DataItem tableRow) throws FunctionException
	{
		String tableName = tableRow.get("tablename");

		if(tableName==null || !tableName.toLowerCase().equals(this.tableName))
			return;

		JsonItemReader describeOp = new JsonItemReader(ctx);
		ArrayList rowPaths = new ArrayList();
		Hashtable pathMap = new Hashtable();
		String cname,dataType,description;
		boolean readOnly,nullable;

		rowPaths.add("/json/*");
		describeOp.configure(pathMap, rowPaths, true);
		describeOp.parse( tableRow.get("fields") );

		ArrayList response = describeOp.getItems();

		// A matching table with no columns is an error rather than an empty result.
		if(response.size() < 1)
		{
			throw new FunctionException("SugarCRMError", "Failed to get metadata for [" + tableName + "]");
		}

		for(DataItem row : (ArrayList<DataItem>)response)
		{
			cname = StringUtil.nullToEmpty( row.get("name") );
			dataType = StringUtil.nullToEmpty( row.get("datatype") ).toLowerCase();
			description = StringUtil.nullToEmpty( row.get("description") );
			// Missing flags default to writable and nullable, and a missing size defaults to 255.
			readOnly = StringUtil.toBoolean(row.get("isReadonly"), false);
			nullable = StringUtil.toBoolean(row.get("isNullable"), true);
			int columnSize = StringUtil.toInt(row.get("columnsize"), 255);
			int precision = 0;
			int scale = 0;
			String relatedId = "";

			if(dataType.equals("bool"))
			{
				dataType = "boolean";
			}
			else if(dataType.equals("currency"))
			{
				precision = 18;
				scale = 2;
				dataType = "double";
			}
			else if(dataType.equals("date") || dataType.equals("datetime"))
			{
				dataType = "datetime";
			}
			else if(dataType.equals("decimal"))
			{
				precision = 20;
				scale = 4;
				dataType = "decimal";
			}
			else if(dataType.equals("float"))
			{
				precision = 18;
				scale = 18;
				dataType = "double";
			}
			else if(dataType.equals("fullname"))
			{
				dataType = "string";
				columnSize = 510;
			}
			else if(dataType.equals("int") || dataType.equals("short"))
			{
				dataType = "int";
			}
			else if(dataType.equals("html") || dataType.equals("longtext") || dataType.equals("json") || dataType.equals("function") || dataType.equals("file"))
			{
				dataType = "string";
				columnSize = 5000;
			}
			else if(dataType.equals("long"))
			{
				dataType = "long";
			}
			else if(dataType.equals("text"))
			{
				dataType = "string";
				columnSize = 2048;
			}
			else if(dataType.equals("relate"))
			{
				// Get the ID:
				dataType = "string";
				relatedId = row.get("id_name");
			}
			else
			{
				// Unlisted types become strings and keep the reported size.
				dataType = "string";
			}

			ctx.setOutput("columnname", capitalizeWords(cname));
			ctx.setOutput("datatype", dataType);
			ctx.setOutput("systemdatatype", dataType);
			// Only a column named id, in any case, is marked as the key.
			ctx.setOutput("IsKey", (cname.toLowerCase().equals("id") ? "true" : "false"));
			ctx.setOutput("IsNullable", nullable+"");
			ctx.setOutput("ColumnSize", columnSize+"");
			ctx.setOutput("NumericScale", scale+"");
			ctx.setOutput("NumericPrecision", precision+"");
			ctx.setOutput("IsReadOnly", readOnly+"");
			ctx.setOutput("Description", description);
			// Concatenation turns a missing id_name into the text "null". For columns that are not
			// relate columns the value is empty.
			ctx.setOutput("other:relatedId", relatedId+"");
			ctx.pushOutput();
		}
	}
}
