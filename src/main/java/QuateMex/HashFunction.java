package QuateMex;

import java.security.MessageDigest;
import java.security.Security;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Digest by algorithm name (java.security; Bouncy Castle serves what the JDK lacks, such as RIPEMD160); with a
 * key it is the HMAC of that digest.
 */
class HashFunction implements HashAlgorithm
{
    static
    {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
            Security.addProvider(new BouncyCastleProvider());
    }

    private MessageDigest digest;
    private Mac mac;

    HashFunction(String algorithm, byte[] key) throws HashException
    {
        try
        {
            if (key == null)
                digest = MessageDigest.getInstance(algorithm);
            else
            {
                mac = Mac.getInstance("Hmac" + algorithm.replace("-", ""));
                mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
            }
        }
        catch (Exception e)
        {
            throw new HashException("Cannot create the " + algorithm + " digest: " + e.getMessage());
        }
    }

    static HashFunction getInstance(String algorithm) throws HashException
    {
        return new HashFunction(algorithm, null);
    }

    void reset()
    {
        if (mac != null)
            mac.reset();
        else
            digest.reset();
    }

    void update(byte[] b, int off, int len)
    {
        if (mac != null)
            mac.update(b, off, len);
        else
            digest.update(b, off, len);
    }

    /** Hashes in[off..off+len) and copies it to out at outOff; returns len. */
    int transform(byte[] in, int off, int len, byte[] out, int outOff)
    {
        update(in, off, len);
        if (out != null && (out != in || outOff != off))
            System.arraycopy(in, off, out, outOff, len);
        return len;
    }

    /** Hashes b after what came before and returns the result; the function starts again. */
    byte[] digest(byte[] b)
    {
        update(b, 0, b.length);
        return mac != null ? mac.doFinal() : digest.digest();
    }
}
