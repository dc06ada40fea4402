package QuateMex;

/**
 * The base of the packet filters.
 */
class FilterBase
{
}
