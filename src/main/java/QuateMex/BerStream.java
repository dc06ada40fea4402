/*
 * Adds nothing to Asn1Buffer; both constructors pass straight through.
 */
package QuateMex;

class BerStream extends Asn1Buffer
{
    BerStream()
    {
    }

    BerStream(byte[] encoded)
    {
        super(encoded);
    }
}
