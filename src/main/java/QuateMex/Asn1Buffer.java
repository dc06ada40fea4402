package QuateMex;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * DER buffer: whole elements are written to it and it can be wrapped in a tag; it is read element by element
 * from its read position. Tags are single identifier octets; lengths use the definite form.
 */
class Asn1Buffer implements KeyBlobReader
{
    byte[] data = new byte[0];
    int pos;
    int tag;
    private int last = -1;
    private int unusedBits;

    Asn1Buffer()
    {
    }

    Asn1Buffer(byte[] encoded)
    {
        data = encoded;
    }

    /** The element with tag t and the given content. */
    static byte[] element(int t, byte[] content)
    {
        int n = content.length, k = n < 128 ? 0 : (39 - Integer.numberOfLeadingZeros(n)) / 8;
        byte[] e = new byte[2 + k + n];
        e[0] = (byte) t;
        e[1] = (byte) (k == 0 ? n : 0x80 | k);
        for (int i = 0; i < k; i++)
            e[2 + i] = (byte) (n >>> (8 * (k - 1 - i)));
        System.arraycopy(content, 0, e, 2 + k, n);
        return e;
    }

    /** {tag, content start, content end} of the element at p, or null while its header is incomplete. */
    static int[] header(byte[] b, int p)
    {
        if (p + 2 > b.length)
            return null;
        int n = b[p + 1] & 0xff, s = p + 2;
        if (n == 0x80 || n > 0x84)
            throw new Asn1Exception(280, "Unsupported ASN.1 length form.");
        if (n > 0x80)
        {
            if (s + (n & 0x7f) > b.length)
                return null;
            int k = n & 0x7f;
            for (n = 0; k > 0; k--)
                n = (n << 8) | (b[s++] & 0xff);
            if (n < 0)
                throw new Asn1Exception(280, "ASN.1 length out of range.");
        }
        return new int[] { b[p] & 0xff, s, s + n };
    }

    void write(byte[] b)
    {
        append(b, 0, b.length, unusedBits);
    }

    /** Appends bytes that are already encoded; unused is the count of unused bits in their last byte. */
    void append(byte[] b, int off, int len, int unused)
    {
        int n = data.length;
        data = Arrays.copyOf(data, n + len);
        System.arraycopy(b, off, data, n, len);
        unusedBits = unused;
    }

    /** Writes b[off..off+len) as the content of an element with tag t. */
    void write(byte[] b, int off, int len, int t)
    {
        write(element(t, Arrays.copyOfRange(b, off, off + len)));
    }

    /** Writes value as INTEGER content under tag t. */
    void writeValue(int value, int t)
    {
        write(element(t, BigInteger.valueOf(value).toByteArray()));
    }

    /** Makes everything written so far the content of one element with tag t. */
    void wrap(int t)
    {
        data = element(t, data);
        pos = 0;
    }

    void wrapInTag(int t)
    {
        wrap(t);
    }

    void applyTag(int t)
    {
        wrap(t);
    }

    void setTag(int t)
    {
        tag = t;
    }

    int getTag()
    {
        return tag;
    }

    byte[] toByteArray()
    {
        return data.clone();
    }

    byte[] getData()
    {
        return data;
    }

    byte[] getBuffer()
    {
        return data;
    }

    int getOffset()
    {
        return pos;
    }

    int getLength()
    {
        return data.length - pos;
    }

    int getUnusedBits()
    {
        return unusedBits;
    }

    /** Reads the next element and returns its content; lastTag() gives its tag. */
    byte[] readContent()
    {
        int[] h = header(data, pos);
        if (h == null || h[2] > data.length)
            throw new Asn1Exception(280, "Truncated ASN.1 data.");
        last = h[0];
        pos = h[2];
        return Arrays.copyOfRange(data, h[1], h[2]);
    }

    public byte[] readBlock()
    {
        return readContent();
    }

    int lastTag()
    {
        return last;
    }

    /** Reads the next element; the result reads its content and carries its tag. */
    Asn1Buffer readNested()
    {
        return nested(new Asn1Buffer());
    }

    <T extends Asn1Buffer> T nested(T n)
    {
        n.data = readContent();
        n.tag = last;
        return n;
    }

    /** Enters the SEQUENCE at the read position: the next reads are its elements. */
    void readSequence()
    {
        int[] h = header(data, pos);
        if (h == null || h[0] != 0x30)
            throw new Asn1Exception(280, "ASN.1 SEQUENCE expected.");
        last = h[0];
        pos = h[1];
    }

    void skipInteger()
    {
        skip(2, "INTEGER");
    }

    void skipObjectId()
    {
        skip(6, "OBJECT IDENTIFIER");
    }

    void skipNull()
    {
        skip(5, "NULL");
    }

    private void skip(int t, String name)
    {
        readContent();
        if (last != t)
            throw new Asn1Exception(280, "ASN.1 " + name + " expected.");
    }

    boolean hasMore()
    {
        return pos < data.length;
    }

    boolean isAtEnd()
    {
        return !hasMore();
    }

    /** Fails when data is left unread. */
    void finish()
    {
        if (hasMore())
            throw new Asn1Exception(280, "Unexpected data after the ASN.1 elements.");
    }

    /** Drops what is left unread. */
    void trim()
    {
        pos = data.length;
    }
}
