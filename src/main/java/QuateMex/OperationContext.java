/*
 * Runs operations and gathers the rows they output. run picks an operation's entry point by its
 * kind and passes this context, which then serves inputs, properties and the language service.
 * setOutput fills a pending row, and pushRow hands that row to a callback or appends it to a list.
 * Child runs get a new context: execute shares this context's row sink, while collect gives the
 * child a private list and returns what the child produced.
 */
package QuateMex;

import java.util.ArrayList;
import java.util.List;

/**
 * The one context class the engine runs operations in. Its inputs are the operation's params; the
 * rows it pushes go to a shared list or, for a callback run, to the callback one by one.
 */
public class OperationContext implements RequestContext, ScriptContext
{
  private final ValueAccessor inputs;
  private final ValueAggregator properties;
  private final LanguageService language;
  private final List<ValueAccessor> rows;
  private final ItemCallback callback;
  /**
   * The row being filled by setOutput; pushRow replaces it with a fresh one.
   */
  private ValueAccessor row = new ValueAccessor();

  public OperationContext(ValueAccessor inputs, ValueAggregator properties, LanguageService language, List<ValueAccessor> rows, ItemCallback callback)
  {
    this.inputs = inputs;
    this.properties = properties;
    this.language = language;
    this.rows = rows;
    this.callback = callback;
  }

  public ValueAccessor getInputs()
  {
    return inputs;
  }

  public String getInput(String name)
  {
    return inputs.get(name);
  }

  /**
   * Params and inputs are the same map here, so getParam and getInput always agree.
   */
  public String getParam(String name)
  {
    return inputs.get(name);
  }

  /**
   * Returns a new empty accessor that is not tied to this context's inputs.
   */
  public ValueAccessor createInputs()
  {
    return new ValueAccessor();
  }

  public ValueAggregator getProperties()
  {
    return properties;
  }

  public Object getService(String name) throws FunctionException
  {
    // Only "language.service" is known; any other name throws a FunctionException instead of
    // returning null.
    if (!"language.service".equals(name))
      throw new FunctionException("EngineError", "Unknown service [" + name + "].");
    return language;
  }

  public void setOutput(String name, String value)
  {
    row.setValue(name, value);
  }

  public void pushRow() throws FunctionException
  {
    // The swap happens before the handoff, so later setOutput calls fill a new row and never alter
    // the one already passed on.
    ValueAccessor done = row;
    row = new ValueAccessor();
    // With a callback the rows list is not touched, which is why the request run below can pass
    // null for it.
    if (callback != null)
      callback.loadColumnMetadata(done);
    else
      rows.add(done);
  }

  public void commitRow() throws FunctionException
  {
    pushRow();
  }

  public void pushOutput() throws FunctionException
  {
    pushRow();
  }

  /**
   * The lister runs with its own list and no callback, so its rows reach only the returned array.
   * For example, params with query:table=Accounts give the lister an input tableName=Accounts.
   */
  public ValueAccessor[] collect(ColumnLister lister, ValueAccessor params) throws FunctionException
  {
    List<ValueAccessor> found = new ArrayList<>();
    ValueAccessor in = new ValueAccessor();
    StringUtil.copyInputs(params, in, true);
    in.setValue("tableName", params.get("query:table"));
    new OperationContext(in, properties, language, found, null).run(lister);
    return found.toArray(new ValueAccessor[0]);
  }

  /**
   * The child context shares this context's rows and callback, so the operation's rows become this
   * context's output.
   */
  public void execute(Object operation, ValueAccessor params) throws FunctionException
  {
    new OperationContext(params, properties, language, rows, callback).run(operation);
  }

  /** Runs the request with the params as inputs and hands each of its rows to the callback. */
  public void execute(MetadataRequest request, ValueAccessor params, ItemCallback itemCallback) throws FunctionException
  {
    new OperationContext(params, properties, language, null, itemCallback).run(request);
  }

  /** Calls the entry point of the operation's kind. */
  public void run(Object operation) throws FunctionException
  {
    // The checks run in order and the first match wins, so a class of more than one kind gets the
    // earliest entry point. MetadataRequest extends SugarMetadataProvider and reaches loadMetadata
    // unless an earlier check matches it.
    if (operation instanceof SugarCrmOperation)
      ((SugarCrmOperation) operation).execute(this);
    else if (operation instanceof SugarTableMetadata)
      ((SugarTableMetadata) operation).initialize(this);
    else if (operation instanceof SugarMetadataProvider)
      ((SugarMetadataProvider) operation).loadMetadata(this);
    else if (operation instanceof SugarMetadataResource)
      ((SugarMetadataResource) operation).execute(this);
    else if (operation instanceof TestConnection)
      ((TestConnection) operation).execute(this);
    else
      throw new FunctionException("EngineError", "Cannot run [" + operation.getClass().getName() + "].");
  }
}
