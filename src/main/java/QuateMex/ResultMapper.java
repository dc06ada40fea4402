/*
 * Declares one operation that turns an execution context and result into a ValueMap.
 */
package QuateMex;

interface ResultMapper
{
	public ValueMap mapResult(ExecutionContext context, ExecutionResult result) throws FunctionException;
}
