package QuateMex;

public class UpdateOperation extends InsertOperation
{
  protected String method()
  {
    return "PUT";
  }
}
