package QuateMex;

/** The common type of the nodes of a parsed expression. */
abstract class BaseNode
{
}
