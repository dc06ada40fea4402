package QuateMex;

class Asn1NodeException extends Asn1Exception
{
    Asn1NodeException(int code, String message)
    {
        super(code, message);
    }
}
