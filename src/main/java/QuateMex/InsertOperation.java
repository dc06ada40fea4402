package QuateMex;

import java.util.ArrayList;

/**
 * Creates a record: POST /<module> with the "postdata" param, then pushes the returned record as
 * one row. UpdateOperation and DeleteOperation send PUT and DELETE to /<module>/<id>.
 */
public class InsertOperation extends SugarMetadataResource
{
  protected String method()
  {
    return "POST";
  }

  public void execute(RequestContext context) throws FunctionException
  {
    String url = StringUtil.format(restBaseUrlTemplate + "/" + context.getParam("module"), new String[] { context.getParam("url") });
    if (!method().equals("POST"))
    {
      if (StringUtil.isEmpty(context.getParam("id")))
        throw new FunctionException("SugarCRMError", "The id must be specified to perform " + (method().equals("PUT") ? "an UPDATE" : "a DELETE"));
      url += "/" + context.getParam("id");
    }
    JsonRowParser parser = new JsonRowParser(context);
    ArrayList paths = new ArrayList();
    paths.add("/json/");
    parser.setPaths(null, paths, false);
    parser.parse(executeRequest(context, url, context.getParam("postdata"), method()));
    for (Object record : parser.getRows())
    {
      for (String name : ((ValueAccessor) record).getKeys("*"))
        context.setOutput(name, ((ValueAccessor) record).getValue(name));
      context.pushRow();
    }
  }
}
