/*
 * Wraps inner in this element's tag by chaining it as next before ChainedCodec encodes or decodes.
 */
package QuateMex;

/**
 * Explicitly tagged element: inner encoded inside this element's tag (160 unless given).
 */
class ExplicitElement extends ChainedCodec
{
    Asn1Item inner = new Asn1Item();

    ExplicitElement()
    {
    }

    ExplicitElement(int tag)
    {
        super(tag);
    }

    void setExplicitTag(int t)
    {
        tag = t;
    }

    @Override
    public void encode(BerStream out)
    {
        // Set on every encode, so an inner replaced since the last call is the one written.
        next = inner;
        super.encode(out);
    }

    @Override
    public void encode(Asn1Buffer out)
    {
        BerStream t = new BerStream();
        encode(t);
        out.write(t.toByteArray());
    }

    @Override
    public int decode(byte[] b, int p)
    {
        // Inner is offered as the target only until decoded is set.
        if (!decoded)
            next = inner;
        p = super.decode(b, p);
        // What the chained decode leaves in next becomes inner.
        inner = next;
        return p;
    }
}
