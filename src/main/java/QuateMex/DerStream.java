/*
 * An Asn1Buffer created either empty or over bytes that are already encoded.
 */
package QuateMex;

class DerStream extends Asn1Buffer
{
    DerStream()
    {
    }

    DerStream(byte[] encoded)
    {
        super(encoded);
    }
}
