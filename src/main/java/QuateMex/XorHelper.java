package QuateMex;

public class XorHelper extends CipherBase
{
	/**
	 * Draws exactly data.length keystream bytes and XORs them in place; the same bytes undo it.
	 */
	static void xorWithKeystream(byte[] data, KeystreamSource keystream)
	{
		byte[] kp = new byte[data.length];
		keystream.nextBytes(kp);

		for (int i = 0; i < data.length; i++)
		{
			int db = data[i];
			data[i] = (byte) (db ^ kp[i]);
		}

	}

	static void xorWithKeystreamTwin(byte[] data, KeystreamSource keystream)
	{
		xorWithKeystream(data, keystream);
	}
}
