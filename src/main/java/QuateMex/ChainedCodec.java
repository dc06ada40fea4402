/*
 * Encodes one inner item nested under this item's tag, 160 unless the constructor is given
 * another, and decodes it back the same way. Encoding writes the inner item to a temporary stream,
 * wraps it with the tag and appends the bytes. Decoding reads this item's header through the base
 * class, then the inner item, and finishes only once the inner item reports itself decoded.
 */
package QuateMex;

class ChainedCodec extends Asn1Item
{
  Asn1Item next = null;

  public ChainedCodec()
  {
    this.tag = 160;
  }

  public ChainedCodec(int tag)
  {
    this.tag = tag;
  }

  @Override
  public void encode(BerStream oStream)
    throws Asn1ItemException
  {
    BerStream oTemp = new BerStream();

    this.next.encode(oTemp);
    oTemp.wrap(this.tag);
    oStream.write(oTemp.toByteArray());
  }

  @Override
  public int decode(byte[] buffer, int iStart)
    throws Asn1ItemException
  {
    if (this.decoded) {
      return iStart;
    }

    iStart = super.decode(buffer, iStart);

    if (this.next == null)
    {
      this.next = new Asn1Item();
    }
    iStart = this.next.decode(buffer, iStart);
    if (!this.next.decoded)
      return iStart;
    return finishDecode(buffer, iStart);
  }

  public int decodeWith(byte[] buffer, int iStart, Asn1Item oDefault)
    throws Asn1ItemException
  {
    iStart = super.decode(buffer, iStart);

    if (this.next == null)
    {
      this.next = oDefault;
    }
    iStart = this.next.decode(buffer, iStart);
    if (!this.next.decoded)
      return iStart;
    return finishDecode(buffer, iStart);
  }

  /**
   * The inner item is read by decode itself, so this step consumes no bytes.
   */
  @Override
  protected int decodeContent(byte[] buffer, int iStart)
  {
    return iStart;
  }
}
