package QuateMex;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A record of attributes, each holding one or more values, with namespace prefixes and an optional
 * name. "x#n" addresses the n-th value (from 1) of x: put("x#2", v) sets it, getValue("x#2") reads
 * it and getCount("x#2") is 1 when it exists, so a multi-valued attribute can be stored as the
 * columns x#1, x#2, ... and read back the same way.
 */
class ValueMap
{
    private String name;
    private final LinkedHashMap<String, Vector<String>> attributes = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> namespaces = new LinkedHashMap<>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /** Sets the single value of name, or with "x#n" the n-th value of x. */
    public void put(String name, String value)
    {
        int n = index(name);
        if (n < 0)
        {
            Vector<String> values = new Vector<>();
            values.add(value);
            attributes.put(name, values);
            return;
        }
        Vector<String> values = attributes.computeIfAbsent(base(name), k -> new Vector<>());
        if (values.size() < n)
            values.setSize(n);
        values.set(n - 1, value);
    }

    /** Copies every attribute (all its values) and namespace of other, replacing those of the same name. */
    public void putAll(ValueMap other)
    {
        for (Map.Entry<String, Vector<String>> e : other.attributes.entrySet())
            attributes.put(e.getKey(), new Vector<>(e.getValue()));
        namespaces.putAll(other.namespaces);
    }

    /** Removes all attributes and namespaces. */
    public void clear()
    {
        attributes.clear();
        namespaces.clear();
    }

    /** Removes name, the n-th value with "x#n", or every attribute with "*". */
    public void removeAttribute(String name) throws FunctionException
    {
        if ("*".equals(name))
        {
            attributes.clear();
            return;
        }
        if (getCount(name) == 0)
            throw new FunctionException("ValueMap", "There is no attribute " + name + ".");
        int n = index(name);
        if (n < 0)
        {
            attributes.remove(name);
            return;
        }
        Vector<String> values = attributes.get(base(name));
        values.remove(n - 1);
        if (values.isEmpty())
            attributes.remove(base(name));
    }

    public void addNamespace(String prefix, String namespace)
    {
        namespaces.put(prefix, namespace);
    }

    /** Prefix to namespace, in the order they were added. */
    public HashMap<String, String> getNamespaces()
    {
        return namespaces;
    }

    /** A new list of the attribute names, all of them or those of the given prefix ("p" for p:x). */
    public Vector<String> getNames(String prefix)
    {
        Vector<String> names = new Vector<>();
        for (String n : attributes.keySet())
            if (prefix == null || n.startsWith(prefix + ":"))
                names.add(n);
        return names;
    }

    public int getCount(String name)
    {
        int n = index(name);
        Vector<String> values = attributes.get(n < 0 ? name : base(name));
        if (values == null)
            return 0;
        return n < 0 ? values.size() : (values.size() >= n ? 1 : 0);
    }

    /** The first value of name (or the n-th with "x#n"); null when there is none. */
    public String getValue(String name)
    {
        int n = index(name);
        return n < 0 ? getValueAt(name, 1) : getValueAt(base(name), n);
    }

    /** The index-th value (from 1) of name; null when there is none. */
    public String getValueAt(String name, int index)
    {
        Vector<String> values = attributes.get(name);
        return values != null && index >= 1 && index <= values.size() ? values.get(index - 1) : null;
    }

    private static int index(String name)
    {
        int p = name.lastIndexOf('#');
        if (p <= 0 || p == name.length() - 1)
            return -1;
        try
        {
            int n = Integer.parseInt(name.substring(p + 1));
            return n > 0 ? n : -1;
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    private static String base(String name)
    {
        return name.substring(0, name.lastIndexOf('#'));
    }
}
