package QuateMex;

public class XorHelper extends CipherBase
{
	/**
	 * Draws exactly data.length keystream bytes and XORs them in place; the same bytes undo it.
	 */
	static void xorWithKeystream(byte[] data, KeystreamSource keystream)
	{
		byte[] keystreamBytes = new byte[data.length];
		keystream.nextBytes(keystreamBytes);

		for (int i = 0; i < data.length; i++)
		{
			data[i] = (byte) (data[i] ^ keystreamBytes[i]);
		}

	}

	static void xorWithKeystreamTwin(byte[] data, KeystreamSource keystream)
	{
		xorWithKeystream(data, keystream);
	}
}
