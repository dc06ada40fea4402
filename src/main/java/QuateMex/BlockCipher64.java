package QuateMex;

/**
 * The 64-bit block cipher under its other names: RC2 with a 32-int schedule.
 */
class BlockCipher64 extends Rc2Cipher
{
    static void setKey(byte[] key, int effectiveBits, int[] schedule)
    {
        expandKey(key, effectiveBits, schedule);
    }

    static void encryptBlock(byte[] block, int[] schedule)
    {
        encrypt(block, schedule);
    }

    static void decryptBlock(byte[] block, int[] schedule)
    {
        decrypt(block, schedule);
    }
}
