package QuateMex;

/**
 * Gives the next bytes of a keystream.
 */
interface KeystreamSource
{
    void nextBytes(byte[] bytes);
}
