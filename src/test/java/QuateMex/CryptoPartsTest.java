/*
 * Checks the crypto building blocks against known results: AES blocks for three key sizes, RC2
 * streams against the JDK cipher, an AES CBC stream, a keyed RC2 stream, XOR with a keystream, RC2
 * parameter encoding, the hash-based key derivation, digests, and a factory that creates
 * algorithms by reflection on a provider class.
 */
package QuateMex;

import static org.junit.jupiter.api.Assertions.*;

import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Random;
import javax.crypto.spec.RC2ParameterSpec;
import org.junit.jupiter.api.Test;

class CryptoPartsTest
{
    static final HexFormat HEX = HexFormat.of();
    static final byte[] MSG = "Attack at dawn, then retreat at dusk!".getBytes();

    /**
     * Gives the bytes 0, 1, 2 up to n-1, so keys, IVs and blocks are the same on every run.
     */
    static byte[] seq(int n)
    {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte) i;
        return b;
    }

    @Test
    void aesMatchesFips197Vectors()
    {
        String[] expected = { "69c4e0d86a7b0430d8cdb78070b4c55a", "dda97ca4864cdfe06eaf70a0ec0d7191", "8ea2b7ca516745bfeafc49904b496089" };
        for (int i = 0; i < 3; i++)
        {
            int[] enc = new int[64], dec = new int[60];
            // seq(16 + 8 * i) gives keys of 16, 24 and 32 bytes for i = 0, 1 and 2; expandKey
            // fills the encrypt and decrypt schedules and returns the round count that both block
            // calls need.
            int rounds = AesCipher.expandKey(seq(16 + 8 * i), enc, dec);
            byte[] block = HEX.parseHex("00112233445566778899aabbccddeeff");
            AesCipher.encryptBlock(block, enc, rounds);
            assertEquals(expected[i], HEX.formatHex(block));
            AesCipher.decryptBlock(block, dec, rounds);
            assertEquals("00112233445566778899aabbccddeeff", HEX.formatHex(block));
        }
    }

    @Test
    void streamsEncryptThenDecryptAndRc2AgreesWithJdk() throws Exception
    {
        byte[] key = seq(16), iv = HEX.parseHex("0102030405060708");
        byte[] c = new Rc2BlockStream(key, iv, 1, 2).doFinal(MSG);
        // The block stream with the same key and IV gives the same bytes as Rc2Crypto with 128
        // effective bits, and passing 3 instead of 1 turns them back into MSG.
        assertArrayEquals(Rc2Crypto.encrypt(MSG, key, iv, 128), c);
        assertArrayEquals(MSG, new Rc2BlockStream(key, iv, 3, 2).doFinal(c));
        // effective key bits below the key length (FixedKeyLengthParams) against the JDK, one block
        int bits = new FixedKeyLengthParams().effectiveKeyBits;
        int[] schedule = new int[32];
        byte[] block = seq(8);
        Rc2Cipher.expandKey(key, bits, schedule);
        Rc2Cipher.encrypt(block, schedule);
        // Only the first 8 bytes of Rc2Crypto's output are compared, because Rc2Cipher encrypts a
        // single block.
        assertEquals(HEX.formatHex(Rc2Crypto.encrypt(seq(8), key, new byte[8], bits), 0, 8), HEX.formatHex(block));

        c = new AesCbcMode(key, iv, 1, 2).doFinal(MSG);
        assertFalse(new String(c).contains("dawn"));
        assertArrayEquals(MSG, new AesCbcMode(key, iv, 3, 2).doFinal(c));

        c = new Rc2KeyedStream(key, iv, 5, 1, 32, 0).doFinal(MSG);
        // The keyed stream adds no padding, so the ciphertext has the same length as the message.
        assertEquals(MSG.length, c.length);
        assertArrayEquals(MSG, new Rc2KeyedStream(key, iv, 6, 1, 32, 0).doFinal(c));
        // Changing the last argument from 0 to 40 changes the ciphertext of the same message.
        assertFalse(java.util.Arrays.equals(c, new Rc2KeyedStream(key, iv, 5, 1, 32, 40).doFinal(MSG)));

        byte[] data = MSG.clone();
        // Each call builds a new Random seeded with 7, so both passes get the same keystream and
        // the second XOR restores MSG.
        XorHelper.xorWithKeystream(data, b -> new Random(7).nextBytes(b));
        assertFalse(java.util.Arrays.equals(MSG, data));
        XorHelper.xorWithKeystreamTwin(data, b -> new Random(7).nextBytes(b));
        assertArrayEquals(MSG, data);
    }

    @Test
    void cipherStreamErrors() throws Exception
    {
        Rc2BlockStream s = new Rc2BlockStream(seq(8), null, 1, 2);
        s.doFinal(MSG);
        // A stream that has already finished cannot run doFinal again.
        assertThrows(CryptoException.class, () -> s.doFinal(MSG));
        assertThrows(CryptoException.class, () -> new Rc2BlockStream(seq(8), null, 2, 1).doFinal(MSG));
        // Decrypting the arbitrary 16 bytes of seq(16) fails with a CryptoException.
        assertThrows(CryptoException.class, () -> new Rc2BlockStream(seq(8), null, 3, 2).doFinal(seq(16)));
        assertEquals(223, assertThrows(CryptoException.class, () -> new Rc2BlockStream(new byte[0], null, 1, 2)).getCode());
    }

    /**
     * Builds the JDK encoding of RC2 parameters for a bit count and an IV; these are the bytes
     * that Rc2Parameters must read and write.
     */
    static byte[] rc2Params(int bits, byte[] iv) throws Exception
    {
        AlgorithmParameters jdk = AlgorithmParameters.getInstance("RC2");
        jdk.init(new RC2ParameterSpec(bits, iv));
        return jdk.getEncoded();
    }

    @Test
    void rc2ParametersDigestsAndFactory() throws Exception
    {
        byte[] iv = seq(8);
        DerBuffer in = new DerBuffer();
        in.write(rc2Params(128, iv));
        Rc2Parameters p = new Rc2Parameters();
        p.readFrom(in);
        assertEquals(128, p.getKeySize());
        p.setKeySize(40);
        DerBuffer out = new DerBuffer();
        p.writeTo(out);
        // After setKeySize(40), writeTo must give the same bytes as the JDK encoding for 40 bits
        // with the same IV.
        assertArrayEquals(rc2Params(40, iv), out.toByteArray());

        byte[] secret = "secret".getBytes();
        byte[] k1 = new byte[16], k2 = new byte[8];
        HashKeyDeriver d = new HashKeyDeriver();
        d.setSalt("NaCl");
        d.setSecret(secret);
        // The lines below recompute the result with MessageDigest: k1 is MD5(MD5(salt, secret))
        // and k2 is the first 8 bytes of MD5(MD5(k1, salt, secret)), because each digest(x) call
        // hashes what was updated before x and then resets.
        d.fill(2, k1, k2);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update("NaCl".getBytes());
        byte[] b1 = md5.digest(md5.digest(secret));
        md5.update(b1);
        md5.update("NaCl".getBytes());
        byte[] b2 = md5.digest(md5.digest(secret));
        assertArrayEquals(b1, k1);
        assertEquals(HEX.formatHex(b2, 0, 8), HEX.formatHex(k2));

        assertEquals("900150983cd24fb0d6963f7d28e17f72", HEX.formatHex(new Md5Digest().digest("abc".getBytes())));
        // The second digest is keyed with "Jefe" through the constructor.
        assertEquals("750c783e6ab0b503eaa86e310a5db738",
            HEX.formatHex(new Md5Digest("Jefe".getBytes()).digest("what do ya want for nothing?".getBytes())));
        assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", HEX.formatHex(new RipeMd160Digest().digest("abc".getBytes())));

        ReflectiveCryptoFactory f = new ReflectiveCryptoFactory(Provider.class.getName());
        // Provider declares only getHashAlgorithm, so the hash lookup succeeds while the symmetric
        // lookup below fails with the factory's message.
        assertTrue(f.getHashAlgorithm("MD5") instanceof HashFunction);
        assertTrue(assertThrows(CryptoException.class, () -> f.getSymmetricAlgorithm("RC2")).getMessage()
            .startsWith("Could not create instance of symmetric algorithm \"RC2\""));
    }

    @Test
    void rc2KeySizesOutsideTheTableGiveError223()
    {
        Rc2Parameters p = new Rc2Parameters();
        assertEquals(223, assertThrows(CryptoException.class, () -> p.setKeySize(56)).getCode());
        // Forcing the stored state to 99, a value outside the accepted ones, makes the getter fail
        // with the same code.
        p.keyState.value = 99;
        assertEquals(223, assertThrows(CryptoException.class, p::getKeySize).getCode());
    }

    /**
     * The class the factory is pointed at; its one method hands hash names to
     * HashFunction.getInstance.
     */
    public static class Provider
    {
        public Object getHashAlgorithm(String name) throws Exception
        {
            return HashFunction.getInstance(name);
        }
    }
}
