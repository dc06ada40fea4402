package QuateMex;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The state a template runs in: a stack of scopes, each holding the value records pushed in it
 * (looked up from the innermost), the context's own variables, named value maps, the items pushed
 * as output and the meta item that describes them, and the position in the template.
 */
class ExecutionContext
{
    private static class Scope
    {
        final TemplateLocation outerPosition;
        final ArrayList<ValueMap> records = new ArrayList<>();

        Scope(TemplateLocation outerPosition)
        {
            this.outerPosition = outerPosition;
        }
    }

    private final ArrayList<Scope> scopes = new ArrayList<>();
    private final ValueMap variables = new ValueMap();
    private final ArrayList<ValueMap> namedMaps = new ArrayList<>();
    private final Vector<ValueMap> items = new Vector<>();
    private final ValueMap metaItem = new ValueMap();
    private TemplateLocation position;

    public ExecutionContext()
    {
        scopes.add(new Scope(null));
    }

    /** Leaves every scope entered and forgets the position. */
    public void reset()
    {
        scopes.subList(1, scopes.size()).clear();
        scopes.get(0).records.clear();
        position = null;
    }

    public void setPosition(TemplateLocation location)
    {
        position = location;
    }

    public TemplateLocation getPosition()
    {
        return position;
    }

    public void enterScope()
    {
        scopes.add(new Scope(position));
    }

    /** The current scope belongs to the given element: the position moves to its start. */
    public void pushNode(TemplateScope scope)
    {
        if (scope != null)
            position = scope.location;
    }

    /** Leaves the current scope: its records are no longer seen and the position is restored. */
    public void popScope()
    {
        Scope scope = scopes.get(scopes.size() - 1);
        if (scopes.size() > 1)
            scopes.remove(scopes.size() - 1);
        else
            scope.records.clear();
        position = scope.outerPosition;
    }

    /** Pushes a record into the current scope; its values hide those of the same name below it. */
    public void push(ValueMap record)
    {
        scopes.get(scopes.size() - 1).records.add(record);
    }

    /** The value of name in the innermost record that has it, else the variable; null if none. */
    public String lookup(String name)
    {
        for (int i = scopes.size() - 1; i >= 0; i--)
        {
            ArrayList<ValueMap> records = scopes.get(i).records;
            for (int j = records.size() - 1; j >= 0; j--)
                if (records.get(j).getCount(name) > 0)
                    return records.get(j).getValue(name);
        }
        return variables.getValue(name);
    }

    public ValueMap getVariables()
    {
        return variables;
    }

    /** base, or base followed by a number, so that no named map or variable has that name yet. */
    public String createVariableName(String base)
    {
        String name = base;
        for (int i = 1; findMap(name) != null || variables.getCount(name) > 0; i++)
            name = base + i;
        return name;
    }

    /** The map named name, created when there is none; a map renamed to null is dropped. */
    public ValueMap getValueMap(String name)
    {
        ValueMap map = findMap(name);
        if (map == null)
        {
            map = new ValueMap();
            map.setName(name);
            namedMaps.add(map);
        }
        return map;
    }

    private ValueMap findMap(String name)
    {
        namedMaps.removeIf(m -> m.getName() == null);
        for (ValueMap m : namedMaps)
            if (m.getName().equals(name))
                return m;
        return null;
    }

    public ValueMap createItem()
    {
        return new ValueMap();
    }

    /** Adds a copy of item to the output, so the caller may reuse item. */
    public void pushItem(ValueMap item)
    {
        ValueMap copy = new ValueMap();
        copy.putAll(item);
        items.add(copy);
    }

    public Vector<ValueMap> getItems()
    {
        return items;
    }

    public ValueMap getMetaItem()
    {
        return metaItem;
    }
}
