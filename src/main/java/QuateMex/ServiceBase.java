package QuateMex;

import java.util.concurrent.CountDownLatch;

/**
 * A service that, once started, runs until stop() is called. Subclasses check the licence before
 * calling start; the base does nothing beyond running.
 */
public class ServiceBase
{
  protected boolean licensed;
  String name = getClass().getSimpleName();
  private final CountDownLatch stopped = new CountDownLatch(1);
  private volatile boolean running;

  /** Runs the service; returns once stop() is called. */
  public void start(String arg) throws Exception
  {
    running = true;
    try
    {
      stopped.await();
    }
    finally
    {
      running = false;
    }
  }

  public void stop()
  {
    stopped.countDown();
  }

  public boolean isRunning()
  {
    return running;
  }

  /** Marks the service licensed when the licence has a type; refuses otherwise. */
  protected void validateLicense(String licenseType, String product)
  {
    licensed = licenseType != null && !licenseType.isEmpty();
    if (!licensed)
      throw new IllegalStateException("No valid licence of " + product + " is installed on this machine.");
  }
}
