/*
 * Runs a query, insert, update or delete against the CRM module named by the query's table, chosen
 * by the operation parameter. execute copies context properties into params and adds the module
 * and connection object. It then fills in paging, filter, order and field settings for a query, or
 * post data for the other operations, and hands params to the matching resource object through the
 * context.
 */
package QuateMex;

public class SugarCrmOperation extends OperationBase implements MetadataProvider
{
  private int rowOffset = 0;
  private int rowLimit = 0;

  public void execute(ScriptContext context)
    throws FunctionException
  {
    initialize(context);

    ValueAggregator properties = context.getProperties();
    StringUtil.copyValues(properties, this.params, false);

    LanguageService languageService = (LanguageService)context.getService("language.service");
    ValueAccessor query = languageService.getObject("_query");
    ValueAccessor connection = languageService.getObject("_connection");
    String sTable = query.get("table");
    String sOp = this.params.get("operation");

    if (StringUtil.isEmpty(sTable)) {
      throw new FunctionException("SugarCRMError", "No table specified");
    }
    if (StringUtil.isEmpty(sOp))
    {
      throw new FunctionException("SugarCRMError", "No operation specified");
    }

    this.params.set("module", sTable);

    this.params.set("connectionobject", connection.get("connectionobject"));

    if (sOp.equals("sugarcrmQuery"))
    {
      int max_rows = 0;
      try
      {
        // Page size defaults to 1000 when none is set; a value that cannot be parsed is reported
        // together with its text.
        max_rows = StringUtil.toInt(connection.get("pagesize"), 1000);
      }
      catch (FunctionException e) {
        throw new FunctionException("SugarCRMException", "Invalid Pagesize: [" + connection.get("pagesize") + "]");
      }

      this.rowLimit = StringUtil.toInt(query.get("limit"), 0);
      // A positive limit below the page size replaces it, so pagesize 1000 with limit 50 asks for
      // 50 rows.
      if ((this.rowLimit > 0) && (this.rowLimit < max_rows)) {
        max_rows = this.rowLimit;
      }
      this.params.set("max_num", "" + max_rows);

      // A rows@next input continues a paged read from that offset, which is also kept for the
      // limit check below.
      if (!StringUtil.isEmpty(context.getInput("rows@next")))
      {
        String nextRow = context.getInput("rows@next");
        this.params.set("offset", nextRow);
        this.rowOffset = StringUtil.toInt(nextRow, 0);
      }

      this.params.set("filter", query.get("SugarFilter"));
      this.params.set("order_by", query.get("SugarOrder"));

      String columns = query.get("selectcolumns");
      if ((columns != null) && (!columns.equals("*")))
      {
        // When every column of the table is selected, no field list is sent.
        boolean allColumnsSelected = true;

        String[] selectedColumns = StringUtil.split(columns.toLowerCase(), true, ",");

        this.params.set("query:table", sTable);

        // Lists the table's columns, passing the table name through query:table.
        ValueAccessor[] tableColumns = context.collect(new ColumnLister(), this.params);
        // Only checks that every table column appears in the selection, not the reverse. For
        // columns id and name, selecting "id,name" sends an empty field list and selecting "id"
        // sends id.
        for (int i = 0; i < tableColumns.length; i++)
        {
          ValueAccessor va = tableColumns[i];
          String curCol = va.get("columnname").toLowerCase();
          boolean found = false;
          for (int n = 0; n < selectedColumns.length; n++) { String compareCol = selectedColumns[n];
            if (curCol.equals(compareCol))
            {
              found = true;
              break;
            }
          }
          if (!found)
          {
            allColumnsSelected = false;
            break;
          }
        }

        if (allColumnsSelected) {
          columns = "";
        }

        this.params.set("fields", columns.toLowerCase());
      }

      // With a limit set, no request is made once the offset has reached it, so limit 50 with
      // offset 50 returns nothing.
      if ((this.rowLimit <= 0) || (this.rowOffset < this.rowLimit))
      {
        context.execute(new SugarMetadataResource(), this.params);
      }
    }
    else if (sOp.equals("sugarcrmInsert"))
    {
      String pData = query.get("SugarInsert");
      if (StringUtil.isEmpty(pData)) {
        throw new FunctionException("SugarCRMError", "Failed to generate post data for INSERT.");
      }

      this.params.set("postdata", pData);

      context.execute(new InsertOperation(), this.params);
    }
    else if (sOp.equals("sugarcrmUpdate"))
    {
      String pData = query.get("SugarUpdate");
      if (StringUtil.isEmpty(pData)) {
        throw new FunctionException("SugarCRMError", "Failed to generate post data for UPDATE.");
      }

      this.params.set("postdata", pData);

      context.execute(new UpdateOperation(), this.params);
    }
    else if (sOp.equals("sugarcrmDelete"))
    {
      String id = this.params.get("id");
      if (StringUtil.isEmpty(id)) {
        throw new FunctionException("SugarCRMError", "The id must be specified to perform a DELETE");
      }

      // The id is escaped before it is placed in the one-field JSON body.
      String pData = "{ \"id\": \"" + StringUtil.escape(id, false) + "\" }";

      this.params.set("postdata", pData);

      context.execute(new DeleteOperation(), this.params);
    }
    else
    {
      throw new FunctionException("SugarCRMError", "Invalid operation [" + sOp + "]");
    }
  }

  /**
   * Returns the info markup built from fixed strings.
   */
  public String getDescription()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<rsb:info                     desc='Lists the tables available in Sugar CRM.'>");
    sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
    sb.append("<output name='id'             desc='Id of the returned entity.' />");
    sb.append("<output name='*'              desc='Entities may be returned with many values.' />");
    sb.append("</rsb:info>");
    return sb.toString();
  }
}
