/*
 * Adds nothing to FilterBase; all behavior comes from the base class.
 */
package QuateMex;

class DefaultPacketFilter extends FilterBase
{
}
