/*
 * Reads an RSA private key from DER-style bytes into its eight numbers in stored order, modulus
 * first and coefficient last, then stores the password. The outer sequence's first integer is
 * skipped. The key may sit directly in that sequence, or after an algorithm identifier inside a
 * wrapped element that holds a second sequence.
 */
package QuateMex;

import java.math.BigInteger;

class RsaPrivateKeyParser extends RsaKeyBase
{
  public RsaPrivateKeyParser(byte[] encoded, String password)
  {
    byte[] content = null;

    DerStream oStream = new DerStream(encoded);
    try
    {
      oStream.readSequence();

      oStream.skipInteger();
    }
    catch (Exception e)
    {
      throw new Asn1NodeException(280, "Error decoding key: password was incorrect.");
    }
    content = oStream.readContent();

    // A constructed element here means the key is wrapped with an algorithm identifier.
    if ((oStream.lastTag() & 0x10) == 16)
    {
      // The object id and null are skipped on a separate stream; the outer stream has already
      // moved past the identifier.
      DerStream algorithmIdStream = new DerStream(content);
      algorithmIdStream.skipObjectId();
      algorithmIdStream.skipNull();
      content = oStream.readContent();

      if ((oStream.lastTag() & 0x4) == 4)
      {
        oStream = new DerStream(content);
        oStream.readSequence();
        oStream.skipInteger();
        content = oStream.readContent();
      }

    }

    // This format check sits outside the try, so it keeps its own message, while read failures
    // below are reported as the incorrect-password error.
    if ((oStream.lastTag() & 0x2) != 2) {
      throw new Asn1NodeException(280, "Unknown ASN.1 format for RSA key.");
    }
    try
    {
      this.modulus = new BigInteger(1, content);
      this.publicExponent = new BigInteger(1, oStream.readContent());
      this.privateExponent = new BigInteger(1, oStream.readContent());
      this.primeP = new BigInteger(1, oStream.readContent());
      this.primeQ = new BigInteger(1, oStream.readContent());
      this.exponentP = new BigInteger(1, oStream.readContent());
      this.exponentQ = new BigInteger(1, oStream.readContent());
      this.coefficient = new BigInteger(1, oStream.readContent());
    } catch (Exception e) {
      throw new Asn1NodeException(280, "Error decoding key: password was incorrect.");
    }

    setPassword(password);
  }
}
