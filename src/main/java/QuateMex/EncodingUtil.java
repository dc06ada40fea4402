package QuateMex;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes the base64 text data is carried in, and decrypts it with a password.
 */
class EncodingUtil
{
    /**
     * The bytes of a base64 text; line breaks are allowed.
     */
    static byte[] decode(String data) throws CodecException
    {
        try
        {
            return Base64.getMimeDecoder().decode(data);
        }
        catch (IllegalArgumentException e)
        {
            throw new CodecException("Invalid base64 data: " + e.getMessage(), e);
        }
    }

    /**
     * Decrypts base64 data that was encrypted with a password: HashKeyDeriver (MD5, no salt)
     * derives a 16-byte key and an 8-byte IV from the password's UTF-8 bytes, and the data is RC2
     * in CBC mode with PKCS#5 padding and 128 effective key bits, as Rc2Crypto.encrypt writes it.
     */
    static byte[] decrypt(String data, String password) throws CodecException
    {
        byte[] key = new byte[16];
        byte[] iv = new byte[8];
        HashKeyDeriver deriver = new HashKeyDeriver();
        deriver.setSecret(password.getBytes(StandardCharsets.UTF_8));
        try
        {
            deriver.fill(key, iv);
            Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(128, iv));
            return cipher.doFinal(decode(data));
        }
        catch (SimpleException | GeneralSecurityException e)
        {
            throw new CodecException("Cannot decrypt the data: " + e.getMessage(), e);
        }
    }
}
