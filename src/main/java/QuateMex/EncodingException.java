/*
 * An Asn1Exception that passes its code and message straight on to Asn1Exception.
 */
package QuateMex;

class EncodingException extends Asn1Exception
{
    EncodingException(int code, String message)
    {
        super(code, message);
    }
}
