/*
 * Receives progress as a percent with a code, and messages with a level.
 */
package QuateMex;

public abstract interface ResultListener
{
  public abstract void onProgress(long percent, int code);

  public abstract void onMessage(int level, String message);
}
