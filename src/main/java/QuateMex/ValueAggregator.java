package QuateMex;

/**
 * The properties (connection inputs) a context hands to an operation.
 */
public class ValueAggregator extends ValueAccessor
{
}
