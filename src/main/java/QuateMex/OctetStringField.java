/*
 * A DerStructure with tag 4 whose data is preset by Asn1Buffer.element with tag 4 and no content
 * bytes.
 */
package QuateMex;

class OctetStringField extends DerStructure
{
    OctetStringField()
    {
        tag = 4;
        data = Asn1Buffer.element(4, new byte[0]);
    }
}
