package QuateMex;

/**
 * Bad or unexpected ASN.1 data.
 */
class Asn1Exception extends CryptoException
{
    Asn1Exception(int code, String message)
    {
        super(code, message);
    }
}
