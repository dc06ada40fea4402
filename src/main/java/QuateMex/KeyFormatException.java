/*
 * An Asn1Exception with a code and message, adding nothing further.
 */
package QuateMex;

class KeyFormatException extends Asn1Exception
{
    KeyFormatException(int code, String message)
    {
        super(code, message);
    }
}
