package QuateMex;

/**
 * Translates a message into a language.
 */
public interface ResourceManager
{
  String translate(String language, String message);
}
