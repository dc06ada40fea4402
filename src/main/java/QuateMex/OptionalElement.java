/*
 * Adds nothing to ExplicitElement; all its behaviour is inherited.
 */
package QuateMex;

class OptionalElement extends ExplicitElement
{
}
