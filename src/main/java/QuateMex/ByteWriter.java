package QuateMex;

/**
 * An interface that enables the writing of bytes.
 */
interface ByteWriter
{
  // Methods
  void write(byte[] buffer, int offset, int count);
}
