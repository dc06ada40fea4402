/*
 * Offers JsonRowParser under other names: configure sets the map, row paths and nested flag;
 * getItems returns the parsed rows.
 */
package QuateMex;

import java.util.ArrayList;
import java.util.Hashtable;

public class JsonItemReader extends JsonRowParser
{
  public JsonItemReader(OperationContext context)
  {
    super(context);
  }

  public void configure(Hashtable map, ArrayList rowPaths, boolean nested)
  {
    setPaths(map, rowPaths, nested);
  }

  public ArrayList getItems()
  {
    return getRows();
  }
}
