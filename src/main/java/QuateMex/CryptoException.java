package QuateMex;

/**
 * Failure of the crypto, key and ASN.1 parts, with an error code (223 RC2 key size, 280 bad key or ASN.1 data).
 */
class CryptoException extends ComponentException
{
    CryptoException(String message)
    {
        this(0, message);
    }

    CryptoException(int code, String message)
    {
        super(code, message);
    }
}
