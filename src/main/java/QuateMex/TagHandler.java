package QuateMex;

/**
 * Runs a template element in a context. Running and emitting are one step under two names: a
 * handler overrides the one it implements (CatchHandler execute, DefaultElementProcessor
 * emitChildren) and a call of the other reaches it.
 */
interface TagHandler
{
    default void emitChildren(ExecutionContext context) throws FunctionException
    {
        execute(context);
    }

    default void execute(ExecutionContext context) throws FunctionException
    {
        emitChildren(context);
    }
}
