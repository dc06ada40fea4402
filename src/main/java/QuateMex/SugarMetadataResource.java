package QuateMex;

/**
 * Queries Sugar CRM module records over REST and hands the response to parseResponse. getInfo
 * builds its markup from the inherited namespaceDecl and connectionInputsXml. execute builds the
 * module URL from the inherited template and the url parameter. A non-empty filter parameter sends
 * a POST with a JSON body to the module's /filter path; otherwise a GET is sent, with an optional
 * record id and query string. The same four optional parameters, offset, max_num, order_by and
 * fields, are added on both paths.
 */
public class SugarMetadataResource extends SugarCrmConnector implements MetadataProvider
{

  public String getInfo()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<rsb:info desc='Gets the metadata for the Sugar CRM organization.'>");
    buffer.append(namespaceDecl);
    buffer.append(connectionInputsXml);
    buffer.append("</rsb:info>");
    return buffer.toString();
  }

  public void execute(RequestContext context) throws FunctionException
  {

    String resourceName = context.getParam("module");
    String rid = context.getParam("id");

    // The module name is appended before formatting, so it passes through StringUtil.format
    // together with the template.
    String requestUrl = StringUtil.format(restBaseUrlTemplate + "/" + resourceName, new String[] { context.getParam("url") });

    //if filter is set, make post and add any values from other parameters in
    if (!StringUtil.isEmpty(context.getParam("filter")))
    {
      // The filter text is placed inside the braces unchanged, so it must be JSON members without
      // enclosing braces; for example, filter "a":"b" with offset 10 gives
      // {"a":"b","offset":"10"}. The id parameter is not used on this path.
      StringBuilder filter = new StringBuilder(context.getParam("filter"));

      if (!StringUtil.isEmpty(context.getParam("offset")))
      {
        if (filter.length() > 0) filter.append(",");
        // Because filter is not empty on this path, a comma is always added before each extra
        // member, and each value is escaped and quoted.
        filter.append("\"offset\":\"" + StringUtil.escape(context.getParam("offset"), false) + "\"");
      }

      if (!StringUtil.isEmpty(context.getParam("max_num")))
      {
        if (filter.length() > 0) filter.append(",");
        filter.append("\"max_num\":\"" + StringUtil.escape(context.getParam("max_num"), false) + "\"");
      }

      if (!StringUtil.isEmpty(context.getParam("order_by")))
      {
        if (filter.length() > 0) filter.append(",");
        filter.append("\"order_by\":\"" + StringUtil.escape(context.getParam("order_by"), false) + "\"");
      }

      if (!StringUtil.isEmpty(context.getParam("fields")))
      {
        if (filter.length() > 0) filter.append(",");
        filter.append("\"fields\":\"" + StringUtil.escape(context.getParam("fields"), false) + "\"");
      }

      String postData = "{" + filter.toString() + "}";

      String filterUrl = requestUrl + "/filter";

      parseResponse(executeRequest(context, filterUrl, postData, "POST"), context);

    }
    else
    {
      StringBuilder params = new StringBuilder();

      if (!StringUtil.isEmpty(rid))
        requestUrl += "/" + rid;

      if (!StringUtil.isEmpty(context.getParam("offset")))
      {
        // The first parameter starts the query string with "?" and each later one uses "&"; for
        // example, offset 5 with fields name gives "?offset=5&fields=name".
        if (params.length() <= 0) params.append("?");
        params.append("offset=" + context.getParam("offset"));
      }

      if (!StringUtil.isEmpty(context.getParam("max_num")))
      {
        if (params.length() <= 0)
          params.append("?");
        else
          params.append("&");
        params.append("max_num=" + context.getParam("max_num"));
      }

      if (!StringUtil.isEmpty(context.getParam("order_by")))
      {
        if (params.length() <= 0)
          params.append("?");
        else
          params.append("&");
        // order_by and fields go through StringUtil.encode, while offset and max_num are appended
        // exactly as given.
        params.append("order_by=" + StringUtil.encode(context.getParam("order_by")));
      }

      if (!StringUtil.isEmpty(context.getParam("fields")))
      {
        if (params.length() <= 0)
          params.append("?");
        else
          params.append("&");
        params.append("fields=" + StringUtil.encode(context.getParam("fields")));
      }

      // Parse the response
      parseResponse(executeRequest(context, requestUrl + params.toString(), null, "GET"), context);
    }
  }

}
