package QuateMex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The command line split into its options (each must be one of the known ones) and at most one
 * argument, which is handed to the service.
 */
public class ParsedArgs
{
  private final Set<String> options = new HashSet<>();
  private String argument;

  ParsedArgs(String[] args, Collection<String> known)
  {
    for (String a : args)
    {
      if (a.startsWith("-"))
      {
        if (!known.contains(a))
          throw new IllegalArgumentException("Unknown option: " + a);
        options.add(a);
      }
      else if (argument == null)
        argument = a;
      else
        throw new IllegalArgumentException("Unexpected argument: " + a);
    }
  }

  public boolean hasOption(String option)
  {
    return options.contains(option);
  }

  public String getArgument()
  {
    return argument;
  }
}
