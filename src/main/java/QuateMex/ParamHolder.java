/*
 * Holds a public array of ParamItem entries and has no behavior.
 */
package QuateMex;

class ParamHolder
{
  // Fields
  public ParamItem[] params;
}
