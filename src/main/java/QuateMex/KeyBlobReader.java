package QuateMex;

/**
 * Reads the blocks of a key blob one after the other.
 */
interface KeyBlobReader
{
    byte[] readBlock();
}
