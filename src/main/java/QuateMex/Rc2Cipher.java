/*
 * Runs the RC2 key expansion and block transform. expandKey fills a schedule of at least 32 ints
 * from the key once. encrypt and decrypt then transform the first 8 bytes of a block in place with
 * that schedule. Block words are read and written little-endian, and k unpacks the 16-bit key
 * words from the packed ints.
 */
package QuateMex;

import java.util.HexFormat;

/**
 * RC2 block cipher (RFC 2268) on 8-byte blocks. The schedule holds the 64 16-bit key words, two to an int.
 */
class Rc2Cipher
{
    /**
     * Substitution table for key expansion, indexed 0 to 255. Its entries are masked with 0xff
     * because Java bytes are signed.
     */
    private static final byte[] PI = HexFormat.of().parseHex(
        "d978f9c419ddb5ed28e9fd794aa0d89dc67e37832b76538e624c6488448bfba2179a59f587b34f1361456d8d09817d32bd8f40eb86b77b0bf09521225c6b4e82"
        + "54d66593ce60b21c7356c014a78cf1dc1275ca1f3bbee4d1423dd430a33cb6266fbf0eda4669075727f21d9bbc944303f811c7f690ef3ee706c3d52fc8661ed7"
        + "08e8eade8052eef784aa72ac354d6a2a961ad2715a1549744b9fd05e0418a4ecc2e0416e0f51cbcc2491af50a1f47039997c3a8523b8b47afc02365b25559731"
        + "2d5dfa98e38a92ae05df2910676cbac9d300e6cfe19ea82c6316013f58e289a90d38341bab33ffb0bb480c5fb9b1cd2ec5f3db47e5a59c770aa62068fe7fc1ad");
    private static final int[] SHIFT = { 1, 2, 3, 5 };

    /** Expands key (1 to 128 bytes) with the given effective key bits (0: eight per key byte). */
    static void expandKey(byte[] key, int effectiveBits, int[] schedule)
    {
        // An effectiveBits of 0 means eight bits per key byte, so a 16-byte key gets 128.
        int t = key.length, bits = effectiveBits == 0 ? 8 * t : effectiveBits;
        if (t < 1 || t > 128 || bits < 1 || bits > 1024)
            throw new CryptoException(Rc2Parameters.RC2_ERROR_CODE, "Unsupported key size for RC2.");
        int[] l = new int[128];
        for (int i = 0; i < 128; i++)
            l[i] = i < t ? key[i] & 0xff : PI[(l[i - 1] + l[i - t]) & 255] & 0xff;
        int t8 = (bits + 7) / 8;
        // The mask trims the first effective byte to the leftover bits. With 63 bits, t8 is 8 and
        // the mask is 255>>1 = 127; with 40 bits, t8 is 5 and the mask is 255.
        l[128 - t8] = PI[l[128 - t8] & (255 >> (8 * t8 - bits))] & 0xff;
        for (int i = 127 - t8; i >= 0; i--)
            l[i] = PI[l[i + 1] ^ l[i + t8]] & 0xff;
        for (int i = 0; i < 32; i++)
            schedule[i] = l[4 * i] | l[4 * i + 1] << 8 | l[4 * i + 2] << 16 | l[4 * i + 3] << 24;
    }

    static void encrypt(byte[] block, int[] schedule)
    {
        crypt(block, schedule, true);
    }

    static void decrypt(byte[] block, int[] schedule)
    {
        crypt(block, schedule, false);
    }

    private static int k(int[] s, int j)
    {
        // An odd j shifts the int right by 16, so j=5 reads the high half of s[2].
        return (s[j >> 1] >>> ((j & 1) << 4)) & 0xffff;
    }

    // Sixteen mixing rounds with a mashing round after the 5th and the 11th; decryption runs them backwards.
    private static void crypt(byte[] b, int[] s, boolean encrypt)
    {
        int[] r = new int[4];
        for (int i = 0; i < 4; i++)
            r[i] = (b[2 * i] & 0xff) | (b[2 * i + 1] & 0xff) << 8;
        // j walks the 64 key words, 4 per round: up from 0 to encrypt and down from 63 to decrypt.
        for (int n = 0, j = encrypt ? 0 : 63; n < 16; n++)
        {
            int round = encrypt ? n : 15 - n;
            if (!encrypt && (round == 4 || round == 10))
                for (int i = 3; i >= 0; i--)
                    r[i] = (r[i] - k(s, r[(i + 3) & 3] & 63)) & 0xffff;
            for (int m = 0; m < 4; m++)
            {
                int i = encrypt ? m : 3 - m, f;
                if (encrypt)
                {
                    f = (r[i] + k(s, j++) + (r[(i + 3) & 3] & r[(i + 2) & 3]) + (~r[(i + 3) & 3] & r[(i + 1) & 3])) & 0xffff;
                    // Rotates left by SHIFT[i] within 16 bits; for example, 0x8001 rotated by 1
                    // gives 0x0003.
                    r[i] = (f << SHIFT[i] | f >>> (16 - SHIFT[i])) & 0xffff;
                }
                else
                {
                    f = (r[i] >>> SHIFT[i] | r[i] << (16 - SHIFT[i])) & 0xffff;
                    // Masking with 0xffff wraps negative differences back into 16 bits.
                    r[i] = (f - k(s, j--) - (r[(i + 3) & 3] & r[(i + 2) & 3]) - (~r[(i + 3) & 3] & r[(i + 1) & 3])) & 0xffff;
                }
            }
            if (encrypt && (round == 4 || round == 10))
                for (int i = 0; i < 4; i++)
                    r[i] = (r[i] + k(s, r[(i + 3) & 3] & 63)) & 0xffff;
        }
        for (int i = 0; i < 4; i++)
        {
            b[2 * i] = (byte) r[i];
            b[2 * i + 1] = (byte) (r[i] >>> 8);
        }
    }
}
