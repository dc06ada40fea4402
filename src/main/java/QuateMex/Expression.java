package QuateMex;

/**
 * An attribute value of a template: either a constant text or "[name]", which reads the variable
 * name from the context each time it is evaluated (empty when it is not set).
 */
class Expression
{
    private final String text;
    private final String variable;

    public Expression(String text, TemplateNode node) throws TemplateException
    {
        this.text = text;
        boolean open = text.startsWith("["), close = text.endsWith("]");
        if (open != close || (open && text.length() < 3))
            throw new TemplateException(node.getName(), "Invalid expression " + text + ".", node);
        variable = open ? text.substring(1, text.length() - 1).trim() : null;
    }

    public boolean isConstant()
    {
        return variable == null;
    }

    public String evaluate(ExecutionContext context)
    {
        if (variable == null)
            return text;
        String value = context.lookup(variable);
        return value == null ? "" : value;
    }
}
