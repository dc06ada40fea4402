package QuateMex;

/** Kind of object a CryptoFactory gives: a source of random bytes. */
interface RandomGenerator extends KeystreamSource
{
}
