/*
 * An Asn1Buffer that adds nothing of its own and keeps Asn1Buffer's behaviour unchanged.
 */
package QuateMex;

class DerWriter extends Asn1Buffer
{
}
