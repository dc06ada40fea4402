/*
 * Element with tag 2 that writes its value under that tag when encoding.
 */
package QuateMex;

class FixedTagHandler extends Asn1Element
{
  public FixedTagHandler()
  {
    this.tag = 2;
  }

  @Override
  public void encode(DerBuffer stream)
    throws Asn1ElementException
  {
    stream.writeValue(this.value, this.tag);
  }
}
