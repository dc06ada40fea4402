package QuateMex;

class MessageFormatter
{
  /**
   * Fills {0}, {1}, ... with the arguments, as MessageLocalizer does for its messages.
   */
  public static String format(String message, Object... args)
  {
    return MessageLocalizer.localize(null, message, args);
  }
}
