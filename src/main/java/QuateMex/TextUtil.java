package QuateMex;

import java.nio.charset.StandardCharsets;

class TextUtil
{
    static byte[] toBytes(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
