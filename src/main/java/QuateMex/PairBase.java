/*
 * Holds two final, untyped references; reading either back as a specific type needs a cast.
 */
package QuateMex;

/**
 * Holds two values.
 */
public class PairBase
{
    public final Object first;
    public final Object second;

    public PairBase(Object first, Object second)
    {
        this.first = first;
        this.second = second;
    }
}
