package QuateMex;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves the named objects of a statement (_query, _connection) to the operations it runs.
 */
public class LanguageService
{
  private final Map<String, ValueAccessor> objects = new HashMap<>();

  /** An unknown name gives an empty object. */
  public ValueAccessor getObject(String name)
  {
    return objects.getOrDefault(name, new ValueAccessor());
  }

  public void setObject(String name, Map<String, String> values)
  {
    ValueAccessor object = new ValueAccessor();
    if (values != null)
      values.forEach(object::setValue);
    objects.put(name, object);
  }
}
