/*
 * Adds nothing to ServiceBase; all behavior comes from the base class.
 */
package QuateMex;

class ServiceStub extends ServiceBase
{
}
