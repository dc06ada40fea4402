package QuateMex;

class Asn1ElementException extends Asn1Exception
{
    Asn1ElementException(int code, String message)
    {
        super(code, message);
    }
}
