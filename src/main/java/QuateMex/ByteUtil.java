package QuateMex;

/**
 * Reads numbers from byte arrays in the little-endian order zip headers use.
 */
class ByteUtil
{
    /**
     * The unsigned 16-bit value at offset: low byte first.
     */
    static int readShort(byte[] data, int offset)
    {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
    }
}
