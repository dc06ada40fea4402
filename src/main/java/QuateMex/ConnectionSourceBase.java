package QuateMex;

public class ConnectionSourceBase
{
  protected ValueAccessor params = new ValueAccessor();

  /** Copies the connection's properties into the params. */
  public void readConnectionParameters(OperationContext context)
  {
    StringUtil.copyValues(context.getProperties(), params, true);
  }
}
