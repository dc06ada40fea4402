/*
 * Encodes and decodes one element tagged 48. Its content is an optional frame, six fixed parts in
 * order, and up to three optional trailing elements tagged 161, 162 and 163. Decoding can resume
 * across calls: each part's decode advances the position, and the method returns early when a part
 * is incomplete or the buffer runs out, keeping progress in the parts and the three checked flags.
 * Encoding writes the frame and trailing elements only when they are marked present.
 */
package QuateMex;

class SugarProtocolHandler extends Asn1Element
{
  ExplicitElement frameCodec = new ExplicitElement(160);
  HeaderElement headerCodec = new HeaderElement();
  BodyElement bodyCodec = new BodyElement();
  DataElement trailerCodec = new DataElement();
  PaddingElement paddingCodec = new PaddingElement();
  DataElement checksumCodec = new DataElement();
  FooterElement footerCodec = new FooterElement();
  OptionalElement flag161 = new OptionalElement();
  OptionalElement flag162 = new OptionalElement();
  OptionalElement flag163 = new OptionalElement();

  /**
   * Each flag records that its optional element has been looked for, so it is tested once per
   * instance even when decodeContent is called again.
   */
  private boolean flag161Checked = false;
  private boolean flag162Checked = false;
  private boolean flag163Checked = false;

  public SugarProtocolHandler()
  {
    this.tag = 48;
    this.flag161.setTag(161);
    this.flag162.setTag(162);
    this.flag163.setTag(163);
    // All three optional elements start absent; encoding includes one only after it is marked
    // present.
    this.flag161.setPresent(false);
    this.flag162.setPresent(false);
    this.flag163.setPresent(false);
    this.frameCodec.inner = new TransportAdapter();
  }

  @Override
  public void encode(DerBuffer oStream)
    throws Asn1ElementException
  {
    DerBuffer oTemp = new DerBuffer();

    if (this.frameCodec.present)
      this.frameCodec.encode(oTemp);
    this.headerCodec.encode(oTemp);
    this.bodyCodec.encode(oTemp);
    this.trailerCodec.encode(oTemp);
    this.paddingCodec.encode(oTemp);
    this.checksumCodec.encode(oTemp);
    this.footerCodec.encode(oTemp);
    if (this.flag161.isPresent())
    {
      // The tag is set again before writing, so the output carries 161 even if the element's tag
      // was changed.
      this.flag161.setTag(161);
      this.flag161.encode(oTemp);
    }
    if (this.flag162.isPresent())
    {
      this.flag162.setTag(162);
      this.flag162.encode(oTemp);
    }
    if (this.flag163.isPresent())
    {
      this.flag163.setTag(163);
      this.flag163.encode(oTemp);
    }
    // The wrap covers the frame, the six fields and the optional elements, where the decoder reads them.
    oTemp.wrap(this.tag);
    oStream.write(oTemp.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] buffer, int iStart)
  {
    // An empty remainder returns at once without marking the frame absent, so a later call with
    // more bytes can still find it.
    if (iStart >= buffer.length)
      return iStart;
    // The frame is optional: only a 160 tag at the current position, or a frame already begun,
    // selects it; otherwise it is marked absent. An incomplete frame stops decoding.
    if (this.frameCodec.end >= 0 || peekTag(buffer, iStart) == 160)
      iStart = this.frameCodec.decode(buffer, iStart);
    else {
      this.frameCodec.setPresent(false);
    }
    if (this.frameCodec.present && !this.frameCodec.decoded)
      return iStart;
    // Each fixed part must be complete before the next is started; the position returned marks
    // where a later call continues.
    iStart = this.headerCodec.decode(buffer, iStart);
    if (!this.headerCodec.decoded)
      return iStart;
    iStart = this.bodyCodec.decode(buffer, iStart);
    if (!this.bodyCodec.decoded)
      return iStart;
    iStart = this.trailerCodec.decode(buffer, iStart);
    if (!this.trailerCodec.decoded)
      return iStart;
    iStart = this.paddingCodec.decode(buffer, iStart);
    if (!this.paddingCodec.decoded)
      return iStart;
    iStart = this.checksumCodec.decode(buffer, iStart);
    if (!this.checksumCodec.decoded)
      return iStart;
    iStart = this.footerCodec.decode(buffer, iStart);
    if (!this.footerCodec.decoded)
      return iStart;
    if (!this.flag161Checked) {
      // At the end of the sequence the optional elements are absent. At the end of the buffer
      // before that, this returns before the check, so the flag stays unchecked and a later call
      // tests it again.
      if (iStart >= end)
        return finishDecode(buffer, iStart);
      if (iStart >= buffer.length)
        return iStart;
      checkFlag161(buffer, iStart);
    }
    // A present element that is still incomplete stops decoding; an absent one leaves the position
    // unchanged.
    if (this.flag161.isPresent())
      iStart = this.flag161.decode(buffer, iStart);
    if (this.flag161.isPresent() && !this.flag161.decoded)
      return iStart;
    if (!this.flag162Checked) {
      if (iStart >= end)
        return finishDecode(buffer, iStart);
      if (iStart >= buffer.length)
        return iStart;
      checkFlag162(buffer, iStart);
    }
    if (this.flag162.isPresent())
      iStart = this.flag162.decode(buffer, iStart);
    if (this.flag162.isPresent() && !this.flag162.decoded)
      return iStart;
    if (!this.flag163Checked) {
      if (iStart >= end)
        return finishDecode(buffer, iStart);
      if (iStart >= buffer.length)
        return iStart;
      checkFlag163(buffer, iStart);
    }
    if (this.flag163.isPresent())
      iStart = this.flag163.decode(buffer, iStart);
    if (this.flag163.isPresent() && !this.flag163.decoded)
      return iStart;
    // Reaching here means all fixed parts and every present optional element are decoded.
    return finishDecode(buffer, iStart);
  }

  // The optional trailing elements are detected once by their context tag.
  private void checkFlag161(byte[] buffer, int iStart) {
    // peekTag reads the tag at this position. Any other tag leaves the element absent, and the
    // next flag is then tested at the same position.
    if (peekTag(buffer, iStart) == 161)
      this.flag161.setPresent(true);
    this.flag161Checked = true;
  }

  private void checkFlag162(byte[] buffer, int iStart) {
    if (peekTag(buffer, iStart) == 162)
      this.flag162.setPresent(true);
    this.flag162Checked = true;
  }

  private void checkFlag163(byte[] buffer, int iStart) {
    if (peekTag(buffer, iStart) == 163)
      this.flag163.setPresent(true);
    this.flag163Checked = true;
  }
}
