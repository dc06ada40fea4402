package QuateMex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An ordered set of named text values: a row, the inputs or params of an operation, a language
 * object. Names keep the case they were first set with and are looked up case-insensitively.
 */
public class ValueAccessor implements DataItem
{
  private final LinkedHashMap<String, String> names = new LinkedHashMap<>();
  private final HashMap<String, String> values = new HashMap<>();

  /** The names in the order they were first set; "*" gives all, otherwise a case-insensitive pattern with * wildcards. */
  public List<String> getKeys(String pattern)
  {
    List<String> keys = new ArrayList<>();
    String regex = pattern == null ? null : "(?i)\\Q" + pattern.replace("*", "\\E.*\\Q") + "\\E";
    for (String name : names.values())
      if (regex == null || name.matches(regex))
        keys.add(name);
    return keys;
  }

  public String getValue(String name)
  {
    return name == null ? null : values.get(name.toLowerCase());
  }

  public String get(String name)
  {
    return getValue(name);
  }

  /** Like get, but a name that was never set is an error. */
  public String resolve(String name) throws FunctionException
  {
    if (name == null || !names.containsKey(name.toLowerCase()))
      throw new FunctionException("ValueError", "No value named [" + name + "].");
    return getValue(name);
  }

  public void setValue(String name, String value)
  {
    String key = name.toLowerCase();
    names.putIfAbsent(key, name);
    values.put(key, value);
  }

  public void set(String name, String value)
  {
    setValue(name, value);
  }

  public boolean has(String name)
  {
    return names.containsKey(name.toLowerCase());
  }

  public void remove(String name)
  {
    names.remove(name.toLowerCase());
    values.remove(name.toLowerCase());
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder("{");
    for (String name : names.values())
      sb.append(sb.length() > 1 ? ", " : "").append(name).append('=').append(getValue(name));
    return sb.append('}').toString();
  }
}
