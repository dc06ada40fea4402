package QuateMex;

/**
 * Digest by name; with a non-null key it is the keyed (HMAC) form.
 */
class KeyedDigest extends HashFunction implements KeyedHashAlgorithm
{
    KeyedDigest(String algorithm, byte[] key) throws HashException
    {
        super(algorithm, key);
    }
}
