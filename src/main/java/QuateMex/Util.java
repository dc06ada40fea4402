package QuateMex;

public class Util extends StringUtil
{
  static String getSourceName(Object source)
  {
    return functionName(source);
  }
}
