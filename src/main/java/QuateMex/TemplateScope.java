package QuateMex;

/**
 * The scope an element opens while it runs: the element's name and where it starts. An
 * ExecutionContext that enters it moves its position there until the scope is left.
 */
class TemplateScope
{
    public final String name;
    public final TemplateLocation location;

    public TemplateScope(String name, TemplateLocation location)
    {
        this.name = name;
        this.location = location;
    }

    @Override
    public String toString()
    {
        return location == null ? name : name + " at " + location;
    }
}
