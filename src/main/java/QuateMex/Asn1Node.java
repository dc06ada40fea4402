package QuateMex;

class Asn1Node extends Asn1Item
{
}
