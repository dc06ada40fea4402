package QuateMex;

/**
 * The place of an element in a template's text.
 */
class TemplateLocation
{
    public final int line;
    public final int column;

    public TemplateLocation(int line, int column)
    {
        this.line = line;
        this.column = column;
    }

    @Override
    public String toString()
    {
        return "line " + line + ", column " + column;
    }
}
