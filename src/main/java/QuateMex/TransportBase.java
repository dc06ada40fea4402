package QuateMex;

/**
 * The INTEGER element FixedTagHandler writes.
 */
class TransportBase extends FixedTagHandler
{
}
