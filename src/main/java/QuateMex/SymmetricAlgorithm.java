package QuateMex;

/** Kind of object a CryptoFactory gives. */
interface SymmetricAlgorithm
{
}
