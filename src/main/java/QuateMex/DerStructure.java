package QuateMex;

/**
 * Element written to and read from DER buffers; a structure checks the tag of what it reads against structureTag.
 */
class DerStructure extends Asn1Item
{
    int structureTag;

    void writeTo(DerBuffer destination) throws CryptoException
    {
        encode(destination);
    }

    void readFrom(DerBuffer source) throws CryptoException
    {
        decode(source);
    }

    void checkTag(DerBuffer source) throws CryptoException
    {
        if (source.getTag() != structureTag)
            throw new CryptoException(280, "ASN.1 tag " + source.getTag() + " found where " + structureTag + " was expected.");
    }
}
