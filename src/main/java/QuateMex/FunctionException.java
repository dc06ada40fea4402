package QuateMex;

/**
 * The error of an operation, function or formatter: a code naming its source (for example
 * "SugarCRMError") and a message, with an optional detail text such as a nested stack trace.
 */
public class FunctionException extends Exception
{
  private String code;
  private String details;

  public FunctionException(String code, String message)
  {
    this(code, message, null);
  }

  public FunctionException(String code, String message, Throwable cause)
  {
    super(message, cause);
    this.code = code;
  }

  public String getCode()
  {
    return code;
  }

  public String getDetails()
  {
    return details;
  }

  public void setDetail(String details)
  {
    this.details = details;
  }
}
