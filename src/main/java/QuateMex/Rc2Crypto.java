/*
 * Encrypts a whole input in one call with the JCE RC2 cipher, in CBC mode with PKCS5 padding. The
 * IV and the effective key bits are passed in through RC2ParameterSpec. If no installed provider
 * supports RC2, the exception is passed on to the caller.
 */
package QuateMex;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Rc2Crypto {
	
	public static byte[] encrypt(byte[] input, byte[] key, byte[] iv, int effectiveKeyBits) throws Exception
	{
		SecretKeySpec keySpec = new SecretKeySpec(key, "RC2");
		Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, new RC2ParameterSpec(effectiveKeyBits, iv));
		return cipher.doFinal(input);
	}

}
