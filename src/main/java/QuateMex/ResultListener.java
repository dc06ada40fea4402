package QuateMex;

/**
 * Receives progress as a long and an int, and coded messages.
 */
public abstract interface ResultListener
{
  public abstract void onProgress(long paramLong, int paramInt);

  public abstract void onMessage(int paramInt, String paramString);
}
