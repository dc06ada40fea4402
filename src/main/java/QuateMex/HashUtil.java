package QuateMex;

class HashUtil
{
    /** The digest of everything given to hash so far. */
    static byte[] finish(HashFunction hash)
    {
        return hash.digest(new byte[0]);
    }
}
