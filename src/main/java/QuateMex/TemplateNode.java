package QuateMex;

import java.util.Vector;

/**
 * One element of a parsed template, e.g. &lt;rsb:catch code="x"&gt;: its qualified name, attributes,
 * children, place in the text, the scope it opens and the TagHandler that runs it.
 */
class TemplateNode
{
    public TemplateLocation location;
    public Object handler;
    public Vector<TagAttribute> attributes = new Vector<>();
    public TemplateScope scope;

    private final String name;
    private final TemplateNode parent;
    private final Vector<TemplateNode> children = new Vector<>();

    /** The node is added to the children of its parent (null for the root). */
    public TemplateNode(TemplateNode parent, String name, TemplateLocation location)
    {
        this.parent = parent;
        this.name = name;
        this.location = location;
        this.scope = new TemplateScope(name, location);
        if (parent != null)
            parent.children.add(this);
    }

    public TemplateNode getParent()
    {
        return parent;
    }

    public TemplateNode getParentNode()
    {
        return getParent();
    }

    /** The qualified name, e.g. "rsb:select". */
    public String getName()
    {
        return name;
    }

    /** The name without its prefix, e.g. "select" for rsb:select. */
    public String getTagName()
    {
        return name.substring(name.indexOf(':') + 1);
    }

    public Vector<TemplateNode> getChildren()
    {
        return children;
    }

    /** The name and place for messages, e.g. "rsb:script (line 3, column 1)". */
    public String getDescription()
    {
        return location == null ? name : name + " (" + location + ")";
    }
}
