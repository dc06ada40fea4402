/*
 * Reads a DSA private key from DER-style bytes into p, q, g, x and, when present, y, and stores
 * the password only after that succeeds. The outer sequence's first integer is skipped. The domain
 * parameters come either straight from the outer stream or from a parameter sequence inside an
 * algorithm identifier, and the key value may be nested inside a further wrapped element.
 */
package QuateMex;

import java.math.BigInteger;

class DsaPrivateKeyParser extends DsaKeyBase
{
  DsaPrivateKeyParser(byte[] encoded, String password)
  {
    try
    {
      BerStream oStream = new BerStream(encoded);
      BerStream paramStream = oStream;
      byte[] content = null;
      try
      {
        oStream.readSequence();
        oStream.skipInteger();
      }
      catch (Exception e)
      {
        throw new Asn1ItemException(280, "Error decoding key: password was incorrect.");
      }
      content = oStream.readContent();

      // A constructed element here holds the domain parameters inside an algorithm identifier.
      if ((paramStream.lastTag() & 0x10) == 16)
      {
        BerStream algorithmStream = new BerStream(content);
        algorithmStream.skipObjectId();
        paramStream = new BerStream(algorithmStream.readContent());
        content = paramStream.readContent();

      }

      if ((paramStream.lastTag() & 0x2) != 2)
        throw new Asn1ItemException(280, "Unknown ASN.1 format for DSA key.");
      this.p = new BigInteger(1, content);
      this.q = new BigInteger(1, paramStream.readContent());
      this.g = new BigInteger(1, paramStream.readContent());

      content = oStream.readContent();

      // When the next element's tag has bit 0x4 set, its content is parsed as a stream of its own
      // and the key values are read from it.
      if ((oStream.lastTag() & 0x4) == 4)
      {
        oStream = new BerStream(content);
        content = oStream.readContent();
      }
      if ((oStream.lastTag() & 0x2) != 2)
        throw new Asn1ItemException(280, "Unknown ASN.1 format for DSA key.");
      // If another element follows, this value is y and the next one is x; otherwise this single
      // value is x.
      if (oStream.hasMore())
      {
        this.y = new BigInteger(1, content);

        content = oStream.readContent();
        if ((oStream.lastTag() & 0x2) != 2)
          throw new Asn1ItemException(280, "Unknown ASN.1 format for DSA key.");
      }
      this.x = new BigInteger(1, content);
    } catch (Exception e) {
      throw new Asn1ItemException(280, "Error decoding key: password was incorrect.");
    }

    setPassword(password);
  }
}
