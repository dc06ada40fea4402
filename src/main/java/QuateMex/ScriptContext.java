package QuateMex;

/**
 * The context of an operation: inputs, the connection's properties, services, output rows and
 * the running of child operations.
 */
public interface ScriptContext extends ConnectorContext
{
  void commitRow() throws FunctionException;

  ValueAggregator getProperties();

  Object getService(String name) throws FunctionException;

  /** Runs the lister with the params as inputs and returns its rows. */
  ValueAccessor[] collect(ColumnLister lister, ValueAccessor params) throws FunctionException;

  /** Runs the operation with the params as inputs; its rows are this context's rows. */
  void execute(Object operation, ValueAccessor params) throws FunctionException;
}
