package QuateMex;

/**
 * Named options given as "Name=Value" texts.
 */
public class OptionSet extends ValueAccessor
{
  public void add(String option)
  {
    int eq = option.indexOf('=');
    setValue(eq < 0 ? option : option.substring(0, eq).trim(), eq < 0 ? "" : option.substring(eq + 1).trim());
  }
}
