package QuateMex;

/**
 * A template element that is written wrongly: the element kind (e.g. "rsb:catch"), the message and
 * the node at fault.
 */
class TemplateException extends Exception
{
    private final String element;
    private final transient TemplateNode node;

    public TemplateException(String element, String message, TemplateNode node)
    {
        super(message);
        this.element = element;
        this.node = node;
    }

    public String getElement()
    {
        return element;
    }

    public TemplateNode getNode()
    {
        return node;
    }
}
