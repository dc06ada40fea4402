/*
 * Single-method interface through which an implementer reports its source name.
 */
package QuateMex;

public interface NamedSource
{
  String getSourceName();
}
