/*
 * A BufferedStreamReader that registers itself with its host on construction and can shut down
 * while ignoring IOException.
 */
package QuateMex;

import java.io.IOException;
import java.io.InputStream;

public class ThreadedReader extends BufferedStreamReader
{
  public ThreadedReader(InputStream input, ReaderHost parent, int priority, int frameSize, boolean needsThreads)
  {
    super(input, parent, priority, frameSize, needsThreads);
    parent.attach(this);
  }

  public void shutdownQuietly()
  {
    try
    {
      shutdown();
    } catch (IOException ignored) {
    }
  }
}
