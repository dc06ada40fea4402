package QuateMex;

/**
 * Checks the elements a tag handler relies on before it looks at them.
 */
class Validator
{
    /** The element must exist and have a name, e.g. the parent a tag must sit in. */
    static void validate(TemplateNode node) throws TemplateException
    {
        if (node == null)
            throw new TemplateException("template", "The element has no parent element.", null);
        if (node.getName() == null || node.getName().length() == 0)
            throw new TemplateException("template", "The element at " + node.location + " has no name.", node);
    }
}
