package QuateMex;

/**
 * Adds no behaviour; both values go straight to PairBase.
 */
public class ObjectPair extends PairBase
{
	public ObjectPair(Object firstParam, Object secondParam)
	{
		super(firstParam,secondParam);
	}
}
