package QuateMex;

/**
 * Text built by appending; clear() empties it.
 */
class TextBuffer
{
    private final StringBuilder text = new StringBuilder();

    int length()
    {
        return text.length();
    }

    void append(String s)
    {
        text.append(s);
    }

    String getText()
    {
        return text.toString();
    }

    void clear()
    {
        text.setLength(0);
    }
}
