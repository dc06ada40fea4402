package QuateMex;

/**
 * A checked exception that offers only a no-argument constructor and a message constructor.
 */
public class SimpleException extends Exception
{
  // Constructors
  public SimpleException()
  {
    super();
  }

  public SimpleException(String message)
  {
    super(message);
  }
}
