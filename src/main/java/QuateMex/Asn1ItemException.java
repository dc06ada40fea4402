package QuateMex;

class Asn1ItemException extends Asn1Exception
{
    Asn1ItemException(int code, String message)
    {
        super(code, message);
    }
}
