/*
 * Adapts BlockCipher64 to CipherModeBase: the constructor fills roundKeys from the key once, and
 * processBlock encrypts the inherited block in states 3 and 4, otherwise decrypts it.
 */
package QuateMex;

class AesCbcMode extends CipherModeBase {

	private int[] roundKeys = new int[32];

	AesCbcMode(byte[] key, byte[] initializationVector, int cipherMode, int paddingMode){
		super(initializationVector, 8, 8, cipherMode, paddingMode);
		BlockCipher64.setKey(key, 0, roundKeys);
		forEncryption = true;
		encryption = true;
	}

	@Override
	protected void processBlock() throws Exception {
		if(state == 3 || state == 4)
			BlockCipher64.encryptBlock(block, roundKeys);
		else 
			BlockCipher64.decryptBlock(block, roundKeys);
	}


}
