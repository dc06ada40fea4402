package QuateMex;

/**
 * Common base of the cipher helpers.
 */
class CipherBase
{
}
