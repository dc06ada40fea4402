package QuateMex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Turns the elements of a JSON text into rows. Each element found at a row path gives one row of
 * its members (member name to text); the path map (element path to column name) gives one row
 * holding the mapped elements. A value's text is a scalar's text or an object's or array's JSON;
 * nested also adds the members of object values as "name/member" columns.
 */
public class JsonRowParser
{
  private final ConnectorContext context;
  private Hashtable pathMap = new Hashtable();
  private ArrayList paths = new ArrayList();
  private boolean nested;
  private ArrayList rows = new ArrayList();

  public JsonRowParser(ConnectorContext context)
  {
    this.context = context;
  }

  /** A null or empty map keeps the map set before. */
  public void setPaths(Hashtable map, ArrayList rowPaths, boolean nested)
  {
    if (map != null && !map.isEmpty())
      pathMap = map;
    paths = rowPaths == null ? new ArrayList() : rowPaths;
    this.nested = nested;
  }

  public void setMappings(Hashtable map, ArrayList rowPaths, boolean nested)
  {
    setPaths(map, rowPaths, nested);
  }

  public void setPathMap(Hashtable map)
  {
    pathMap = map;
  }

  public void setNested(boolean nested)
  {
    this.nested = nested;
  }

  public void parse(String json) throws FunctionException
  {
    JsonXPathParser parser = new JsonXPathParser();
    parser.parse(json);
    rows = new ArrayList();
    if (!pathMap.isEmpty())
    {
      ValueAccessor row = context.createInputs();
      walk(parser.getRoot(), "/json", row);
      rows.add(row);
    }
    for (Object path : paths)
    {
      for (JsonXPathParser.Node node : parser.select(path.toString()))
      {
        ValueAccessor row = context.createInputs();
        if (node.children != null)
          for (JsonXPathParser.Node child : node.children)
            add(row, child.name, child);
        rows.add(row);
      }
    }
  }

  public void parseRows(String json) throws FunctionException
  {
    parse(json);
  }

  public ArrayList getRows()
  {
    return rows;
  }

  // Visits the elements in document order, so the mapped columns keep the order of the text.
  private void walk(JsonXPathParser.Node node, String path, ValueAccessor row)
  {
    Object name = pathMap.containsKey(path) ? pathMap.get(path) : pathMap.get(path + "/");
    if (name != null)
      add(row, name.toString(), node);
    if (node.children != null)
      for (JsonXPathParser.Node child : node.children)
        walk(child, path + "/" + child.name, row);
  }

  private void add(ValueAccessor row, String name, JsonXPathParser.Node node)
  {
    row.setValue(name, node.children != null ? node.raw : node.text);
    if (nested && node.children != null && !node.array)
      for (JsonXPathParser.Node child : node.children)
        add(row, name + "/" + child.name, child);
  }
}
