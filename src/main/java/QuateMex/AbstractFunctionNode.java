/*
 * Declares an abstract subclass of BaseNode that adds no members of its own.
 */
package QuateMex;

public abstract class AbstractFunctionNode extends BaseNode {

}
