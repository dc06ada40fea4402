package QuateMex;

import java.util.Base64;

/**
 * Decodes the base64 text data is carried in.
 */
class EncodingUtil
{
    /**
     * The bytes of a base64 text; line breaks are allowed.
     */
    static byte[] decode(String data) throws CodecException
    {
        try
        {
            return Base64.getMimeDecoder().decode(data);
        }
        catch (IllegalArgumentException e)
        {
            throw new CodecException("Invalid base64 data: " + e.getMessage(), e);
        }
    }
}
