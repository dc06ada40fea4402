package QuateMex;

/**
 * Carries any one DER element as it is.
 */
class HeaderElement extends Asn1Element
{
}
