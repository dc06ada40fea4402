package QuateMex;

class Asn1Element extends Asn1Item
{
}
