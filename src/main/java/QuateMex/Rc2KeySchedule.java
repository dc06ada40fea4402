package QuateMex;

/**
 * 128-bit key schedule of four words and its forward block transform (the XTEA round function on 8-byte blocks,
 * big-endian). Key bytes past the 16th are folded in by XOR; effectiveBits below 128 keeps only that many
 * leading key bits, as RC2's effective key bits do.
 */
class Rc2KeySchedule
{
    static void expandKey(byte[] key, int[] schedule)
    {
        java.util.Arrays.fill(schedule, 0, 4, 0);
        for (int i = 0; i < key.length; i++)
            schedule[(i >> 2) & 3] ^= (key[i] & 0xff) << (24 - 8 * (i & 3));
    }

    static void transform(byte[] block, int[] schedule, int rounds, int effectiveBits)
    {
        int[] k = new int[4];
        for (int i = 0; i < 4; i++)
        {
            int keep = effectiveBits <= 0 ? 32 : Math.max(0, Math.min(32, effectiveBits - 32 * i));
            k[i] = keep == 0 ? 0 : schedule[i] & (-1 << (32 - keep));
        }
        int v0 = word(block, 0), v1 = word(block, 4), sum = 0;
        for (int r = 0; r < rounds; r++)
        {
            v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
            sum += 0x9E3779B9;
            v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
        }
        for (int i = 0; i < 4; i++)
        {
            block[i] = (byte) (v0 >>> (24 - 8 * i));
            block[4 + i] = (byte) (v1 >>> (24 - 8 * i));
        }
    }

    private static int word(byte[] b, int o)
    {
        return (b[o] & 0xff) << 24 | (b[o + 1] & 0xff) << 16 | (b[o + 2] & 0xff) << 8 | (b[o + 3] & 0xff);
    }
}
