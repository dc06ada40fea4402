package QuateMex;

/**
 * A SEQUENCE carried as it is.
 */
class NestedSequence extends Asn1Element
{
    NestedSequence()
    {
        tag = 0x30;
    }

    NestedSequence(EncodedData der)
    {
        this();
        data = der.toByteArray();
    }
}
