package QuateMex;

/**
 * A read-only view of one named set of values (a row, a language object).
 */
public interface DataItem
{
  String get(String name);
}
