package QuateMex;

/**
 * BaseCipherStream whose subclass transforms a block in processBlock(); state is the stream mode and the stream
 * is open while forEncryption and encryption are set.
 */
abstract class CipherModeBase extends BaseCipherStream
{
    boolean forEncryption;
    boolean encryption;
    int state;

    CipherModeBase(byte[] iv, int blockSize, int feedbackSize, int mode, int padding)
    {
        super(iv, blockSize, feedbackSize, mode, padding);
        state = mode;
    }

    @Override
    protected void process() throws Exception
    {
        processBlock();
    }

    protected abstract void processBlock() throws Exception;

    @Override
    boolean isOpen()
    {
        return forEncryption && encryption;
    }

    @Override
    void close()
    {
        forEncryption = encryption = false;
    }
}
