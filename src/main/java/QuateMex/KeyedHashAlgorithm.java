package QuateMex;

/** Kind of object a CryptoFactory gives: a digest with a key. */
interface KeyedHashAlgorithm extends HashAlgorithm
{
}
