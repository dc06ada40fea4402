/*
 * Public class adding no members of its own to SugarCrmConnector.
 */
package QuateMex;

public class BaseResource extends SugarCrmConnector
{
}
