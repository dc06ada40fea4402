/*
 * An InsertOperation whose method() returns DELETE; everything else is inherited unchanged.
 */
package QuateMex;

public class DeleteOperation extends InsertOperation
{
  protected String method()
  {
    return "DELETE";
  }
}
