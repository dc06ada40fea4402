/*
 * An ExplicitElement that adds nothing; its tag comes from ExplicitElement's constructor or
 * setExplicitTag.
 */
package QuateMex;

class ContextTaggedSet extends ExplicitElement
{
}
