/*
 * Keyed digest using the RIPEMD160 algorithm; the no-argument form passes a null key.
 */
package QuateMex;

public class RipeMd160Digest extends KeyedDigest
{
  public RipeMd160Digest()
    throws HashException
  {
    this(null);
  }

  public RipeMd160Digest(byte[] key)
    throws HashException
  {
    super("RIPEMD160", key);
  }
}
