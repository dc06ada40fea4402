/*
 * An ExplicitElement whose tag is fixed at 161 when it is constructed.
 */
package QuateMex;

class ContextTaggedBlock extends ExplicitElement
{
    ContextTaggedBlock()
    {
        super(161);
    }
}
