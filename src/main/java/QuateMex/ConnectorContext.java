package QuateMex;

/**
 * What a connector needs from the context it runs in: its inputs and a place for output rows.
 */
public interface ConnectorContext
{
  ValueAccessor getInputs();

  String getInput(String name);

  ValueAccessor createInputs();

  void setOutput(String name, String value);

  /** Ends the current output row. */
  void pushRow() throws FunctionException;
}
