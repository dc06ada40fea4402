/*
 * Abstract stream base passing IV, sizes, mode and padding to BaseCipherStream.
 */
package QuateMex;

abstract class BaseRc2Stream extends BaseCipherStream
{
    BaseRc2Stream(byte[] iv, int blockSize, int feedbackSize, int mode, int padding)
    {
        super(iv, blockSize, feedbackSize, mode, padding);
    }
}
