package QuateMex;

/**
 * TextCodec under the name HashKeyDeriver uses.
 */
class TextUtil extends TextCodec
{
    static byte[] toBytes(String s)
    {
        return getBytes(s);
    }
}
