package QuateMex;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * One ASN.1 element. As it stands it carries any one element as it is, or an INTEGER value that fits an int.
 * Decoding from bytes may run in steps as data arrives: decode returns the position reached and sets decoded
 * once the element is complete; a decoded element consumes nothing more.
 */
class Asn1Item
{
    /** Tag required when decoding (0: any) and written with the value. */
    int tag;
    int value;
    /** The whole element when it is not an int-sized INTEGER. */
    byte[] data;
    boolean decoded;
    boolean present = true;
    boolean required = true;
    private int start;
    /** The position after the element, once its header is read. */
    int end = -1;

    void setTag(int t)
    {
        tag = t;
    }

    void setPresent(boolean p)
    {
        present = p;
    }

    boolean isPresent()
    {
        return present;
    }

    void setRequired(boolean r)
    {
        required = r;
    }

    public void encode(Asn1Buffer out) throws Asn1Exception
    {
        if (data != null)
            out.write(data);
        else
            out.writeValue(value, tag == 0 ? 2 : tag);
    }

    public void encode(DerBuffer out) throws Asn1ElementException
    {
        encode((Asn1Buffer) out);
    }

    public void encode(DerWriter out) throws EncodingException
    {
        encode((Asn1Buffer) out);
    }

    public void encode(DerStream out)
    {
        encode((Asn1Buffer) out);
    }

    public void encode(BerStream out)
    {
        encode((Asn1Buffer) out);
    }

    /** Reads the header once, then the content through decodeContent. */
    public int decode(byte[] b, int p)
    {
        if (decoded)
            return p;
        if (end < 0)
        {
            int[] h = Asn1Buffer.header(b, p);
            if (h == null)
                return p;
            if (tag != 0 && h[0] != tag)
                throw new Asn1Exception(280, "ASN.1 tag " + h[0] + " found where " + tag + " was expected.");
            start = p;
            end = h[2];
            p = h[1];
        }
        return decodeContent(b, p);
    }

    protected int decodeContent(byte[] b, int p)
    {
        return decodeContents(b, p);
    }

    /** Takes the whole element once its content is complete. */
    protected int decodeContents(byte[] b, int p)
    {
        if (end > b.length)
            return p;
        if (b[start] == 2 && end > p && end - p <= 4)
        {
            value = new BigInteger(Arrays.copyOfRange(b, p, end)).intValue();
            data = null;
        }
        else
            data = Arrays.copyOfRange(b, start, end);
        return finishDecode(b, end);
    }

    int finishDecode(byte[] b, int p)
    {
        decoded = true;
        return p;
    }

    /** Decodes the next element of in; an element not required is marked absent at the end of in. */
    public void decode(Asn1Buffer in) throws Asn1Exception
    {
        decoded = false;
        end = -1;
        if (in.isAtEnd())
        {
            if (required)
                throw new Asn1Exception(280, "A required ASN.1 element is missing.");
            present = false;
            return;
        }
        in.pos = decode(in.data, in.pos);
        if (!decoded)
            throw new Asn1Exception(280, "Truncated ASN.1 data.");
    }

    void finishDecode(Asn1Buffer in)
    {
        finishDecode(in.data, in.pos);
    }

    /** Checks the tag of a nested buffer read for this element. */
    void readHeader(Asn1Buffer in)
    {
        if (tag != 0 && in.getTag() != tag)
            throw new Asn1Exception(280, "ASN.1 tag " + in.getTag() + " found where " + tag + " was expected.");
    }

    int peekTag(byte[] b, int p)
    {
        return p < b.length ? b[p] & 0xff : -1;
    }
}
