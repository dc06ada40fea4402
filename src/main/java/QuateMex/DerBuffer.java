/*
 * An Asn1Buffer whose readNested hands a new DerBuffer to nested and returns a DerBuffer.
 */
package QuateMex;

class DerBuffer extends Asn1Buffer
{
    @Override
    DerBuffer readNested()
    {
        return nested(new DerBuffer());
    }
}
