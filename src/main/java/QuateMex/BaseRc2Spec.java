package QuateMex;

/**
 * RC2 parameter: the effective key bits.
 */
class BaseRc2Spec
{
    int effectiveKeyBits;
}
