/*
 * Encodes a header node and then a body node inside one element tagged 48, and decodes them in the
 * same order. Decoding can resume: it returns the current position as soon as a part is
 * incomplete, and finishes only after both parts are decoded.
 */
package QuateMex;

class SimpleProtocolHandler extends Asn1Node
{
  HeaderNode headerCodec = new HeaderNode();
  BodyNode bodyCodec = new BodyNode();

  public SimpleProtocolHandler()
  {
    this.tag = 48;
  }

  @Override
  public void encode(DerStream oStream)
    throws Asn1NodeException
  {
    DerStream oTemp = new DerStream();

    this.headerCodec.encode(oTemp);
    this.bodyCodec.encode(oTemp);
    oTemp.wrap(this.tag);
    oStream.write(oTemp.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] buffer, int iStart)
  {
    iStart = this.headerCodec.decode(buffer, iStart);
    if (!this.headerCodec.decoded)
      return iStart;
    iStart = this.bodyCodec.decode(buffer, iStart);
    if (!this.bodyCodec.decoded)
      return iStart;
    return finishDecode(buffer, iStart);
  }
}
