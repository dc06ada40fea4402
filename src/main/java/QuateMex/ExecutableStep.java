/*
 * A step run with named inputs and string arguments, returning a string and a description.
 */
package QuateMex;

public abstract interface ExecutableStep
{
  public abstract String execute(ValueAccessor inputs, String[] args)
    throws FunctionException;

  public abstract String getDescription();
}
