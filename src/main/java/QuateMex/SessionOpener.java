/*
 * Declares a service component that opens a SessionHandle and throws FunctionException on failure.
 */
package QuateMex;

interface SessionOpener extends ServiceComponent
{
	public SessionHandle openSession() throws FunctionException;
}
