/*
 * Derives key bytes by repeatedly hashing a salt, a secret and the previous block, with the hash
 * algorithm chosen by name (MD5 by default). The instance methods keep algorithm, salt and secret
 * as settings and split one derived run between two caller arrays. The static deriveBytes does the
 * work and can also be called directly.
 */
package QuateMex;

public class HashKeyDeriver
{
  private static byte[] EMPTY_BYTES = new byte[0];
  private String algorithm = "MD5";
  private String salt = "";
  private byte[] secret = new byte[0];

  public String getAlgorithm()
  {
    return this.algorithm;
  }

  public void setAlgorithm(String newAlgorithm)
  {
    this.algorithm = newAlgorithm;
  }

  public String getSalt()
  {
    return this.salt;
  }

  public void setSalt(String newSalt)
  {
    this.salt = newSalt;
  }

  public byte[] getSecret()
  {
    return this.secret;
  }

  public void setSecret(byte[] newSecret)
  {
    this.secret = newSecret;
  }

  public void fill(byte[] data1, byte[] data2)
    throws SimpleException
  {
    fill(1, data1, data2, false);
  }

  public void fill(int iterations, byte[] data1, byte[] data2)
    throws SimpleException
  {
    fill(iterations, data1, data2, false);
  }

  /**
   * Derives data1.length + data2.length bytes in one run, and data1 receives the first bytes. With
   * 8 and 16 bytes, data2 gets bytes 8 to 23. A null array takes no bytes.
   */
  public void fill(int iterations, byte[] data1, byte[] data2, boolean padSecret)
    throws SimpleException
  {
    int iDerivedLength = 0;
    if (data1 != null)
      iDerivedLength += data1.length;
    if (data2 != null)
      iDerivedLength += data2.length;
    byte[] buffer = deriveBytes(iterations, this.algorithm, this.salt, this.secret, iDerivedLength, padSecret);

    int pos = 0;
    if (data1 != null)
    {
      System.arraycopy(buffer, pos, data1, 0, data1.length);
      pos += data1.length;
    }
    if (data2 != null)
    {
      System.arraycopy(buffer, pos, data2, 0, data2.length);
      pos += data2.length;
    }
  }

  public static byte[] deriveBytes(int iterations, String algorithm, String salt, byte[] secret, int derivedLength)
    throws SimpleException
  {
    return deriveBytes(iterations, algorithm, salt, secret, derivedLength, false);
  }

  // Each block hashes the previous block and the salt (order set by padSecret), then the secret.
  public static byte[] deriveBytes(int iterations, String algorithm, String salt, byte[] secret, int derivedLength, boolean padSecret)
    throws SimpleException
  {
    HashFunction oHash = HashFunction.getInstance(algorithm);
    byte[] saltBytes = EMPTY_BYTES;
    if ((salt != null) && (salt.length() > 0))
      saltBytes = TextUtil.toBytes(salt);
    if (secret == null)
      secret = EMPTY_BYTES;
    byte[] derivedKey = new byte[derivedLength];
    int pos = 0;

    // The first block hashes no previous bytes, only the salt and the secret.
    byte[] workBytes = EMPTY_BYTES;
    int loop = 0;
    while (pos < derivedLength)
    {
      oHash.reset();
      if (!padSecret)
        oHash.transform(workBytes, 0, workBytes.length, workBytes, 0);
      oHash.transform(saltBytes, 0, saltBytes.length, saltBytes, 0);
      if (padSecret)
        oHash.transform(workBytes, 0, workBytes.length, workBytes, 0);
      oHash.update(secret, 0, secret.length);
      workBytes = HashUtil.finish(oHash);

      // Each further iteration rehashes the block alone; an iterations value of 1 or less leaves
      // the block as first hashed.
      loop = 1;
      while (loop < iterations)
      {
        oHash.reset();
        workBytes = oHash.digest(workBytes);
        loop++;
      }

      // Copies as much of the block as still fits. With a 16-byte MD5 digest and derivedLength 24,
      // the first block fills bytes 0 to 15 and the second only bytes 16 to 23. A derivedLength of
      // 0 skips hashing and returns an empty array.
      for (loop = 0; (pos < derivedLength) && (loop < workBytes.length); )
      {
        derivedKey[(pos++)] = workBytes[(loop++)];
      }
    }
    return derivedKey;
  }
}
