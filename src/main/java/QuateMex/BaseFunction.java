package QuateMex;

/**
 * A function, written NAME(arg, ...) in an expression: computes a value from its arguments.
 */
abstract class BaseFunction
{
    public abstract String execute(String[] args) throws FunctionException;
}
