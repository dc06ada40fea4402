package QuateMex;

/**
 * A digest that cannot be made (unknown algorithm or bad key).
 */
class HashException extends SimpleException
{
    HashException(String message)
    {
        super(message);
    }
}
