package QuateMex;

public class Md5Digest	extends KeyedDigest
{
	/**
	 * The no-argument form passes a null key to the keyed constructor.
	 */
	public Md5Digest() throws SimpleException
	{
		this(null);
	}

	public Md5Digest(byte[] key) throws SimpleException
	{
		super("MD5",key);
	}
}
