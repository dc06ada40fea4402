/*
 * An Asn1Buffer created either empty or over bytes that are already encoded.
 */
package QuateMex;

class EncodedData extends Asn1Buffer
{
    EncodedData()
    {
    }

    EncodedData(byte[] encoded)
    {
        super(encoded);
    }
}
