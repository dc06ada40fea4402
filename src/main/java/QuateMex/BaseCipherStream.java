package QuateMex;

import java.util.Arrays;

/**
 * Runs the block transform of a subclass (process() on block) over a whole message. Stream modes: 1 CBC
 * encrypt, 2 ECB encrypt, 3 CBC decrypt, 4 ECB decrypt, 5 CFB encrypt, 6 CFB decrypt (CFB runs only the
 * forward transform, over segments of the feedback size). Padding 2 is PKCS #7 (PKCS #5 for 8-byte blocks),
 * any other value none. The stream is open while readable and writable; doFinal closes it.
 */
abstract class BaseCipherStream implements SymmetricAlgorithm
{
    boolean readable;
    boolean writable;
    byte[] block;
    int mode;
    int padding;
    private final byte[] iv;
    private final int feedbackSize;

    BaseCipherStream(byte[] iv, int blockSize, int feedbackSize, int mode, int padding)
    {
        this.block = new byte[blockSize];
        this.iv = iv == null ? new byte[blockSize] : Arrays.copyOf(iv, blockSize);
        this.feedbackSize = feedbackSize;
        this.mode = mode;
        this.padding = padding;
    }

    protected abstract void process() throws Exception;

    boolean isOpen()
    {
        return readable && writable;
    }

    void close()
    {
        readable = writable = false;
    }

    byte[] doFinal(byte[] input) throws Exception
    {
        if (!isOpen())
            throw new CryptoException("The cipher stream is closed.");
        close();
        int n = block.length;
        boolean decrypt = mode == 3 || mode == 4 || mode == 6, cfb = mode >= 5, pad = padding == 2;
        byte[] in = input;
        if (pad && !decrypt)
        {
            in = Arrays.copyOf(input, input.length + n - input.length % n);
            Arrays.fill(in, input.length, in.length, (byte) (in.length - input.length));
        }
        if (!cfb && in.length % n != 0)
            throw new CryptoException("The data is not a whole number of blocks.");
        byte[] out = new byte[in.length], reg = iv.clone();
        int step = cfb ? feedbackSize : n;
        for (int i = 0; i < in.length; i += step)
        {
            if (cfb)
            {
                int len = Math.min(step, in.length - i);
                System.arraycopy(reg, 0, block, 0, n);
                process();
                for (int j = 0; j < len; j++)
                    out[i + j] = (byte) (in[i + j] ^ block[j]);
                System.arraycopy(reg, len, reg, 0, n - len);
                System.arraycopy(decrypt ? in : out, i, reg, n - len, len);
                continue;
            }
            for (int j = 0; j < n; j++)
                block[j] = (byte) (in[i + j] ^ (mode == 1 ? reg[j] : 0));
            process();
            for (int j = 0; j < n; j++)
                out[i + j] = (byte) (block[j] ^ (mode == 3 ? reg[j] : 0));
            System.arraycopy(mode == 1 ? out : in, i, reg, 0, n);
        }
        if (!pad || !decrypt)
            return out;
        int p = out.length > 0 ? out[out.length - 1] & 0xff : 0;
        boolean ok = p >= 1 && p <= Math.min(n, out.length);
        for (int j = 1; ok && j <= p; j++)
            ok = (out[out.length - j] & 0xff) == p;
        if (!ok)
            throw new CryptoException("The padding is invalid.");
        return Arrays.copyOf(out, out.length - p);
    }
}
