package QuateMex;

/**
 * An error of a RecordSet (code 3: an index out of range or a call that needs stream mode).
 */
public class DataException extends Exception
{
  private int code;

  public DataException(int code, String message)
  {
    super(message);
    this.code = code;
  }

  public int getCode()
  {
    return code;
  }
}
