package QuateMex;

public class OperationBase
{
  protected ValueAccessor params = new ValueAccessor();

  /** The operation's params start as a copy of the context's inputs. */
  public void initialize(ScriptContext context)
  {
    params = new ValueAccessor();
    StringUtil.copyInputs(context.getInputs(), params, true);
  }
}
