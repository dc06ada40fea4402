package QuateMex;

import java.nio.charset.StandardCharsets;

/**
 * Turns text into bytes.
 */
class TextCodec
{
    /**
     * The UTF-8 bytes of s.
     */
    static byte[] getBytes(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
