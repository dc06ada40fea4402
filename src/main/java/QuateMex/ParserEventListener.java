package QuateMex;

/**
 * Streaming callbacks of JsonXPathParser: pushElement/popElement around every value (its member
 * name, "" for an array item, "json" for the root) and appendText with a scalar's text.
 */
public interface ParserEventListener
{
  void pushElement(String name);

  void popElement(String name);

  void appendText(byte[] text);
}
