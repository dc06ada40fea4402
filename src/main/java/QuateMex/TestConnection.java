package QuateMex;

/**
 * Logs in with the connection's inputs and reports success as one row.
 */
public class TestConnection extends SugarCrmConnector implements MetadataProvider
{
  public void execute(RequestContext context) throws FunctionException
  {
    authenticate(context);
    context.setOutput("success", "true");
    context.pushRow();
  }
}
