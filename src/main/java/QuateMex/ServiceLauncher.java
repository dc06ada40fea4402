package QuateMex;

import java.util.Arrays;

/**
 * Parses the command line and runs a service in the foreground until it stops or the JVM shuts down.
 */
public class ServiceLauncher
{
  public static final String NODE_ID_OPTION = "-nodeid";
  public static final String VERSION_OPTION = "-version";
  public static final String INSTALL_OPTION = "-install";

  public static ParsedArgs parseArgs(String[] args)
  {
    return new ParsedArgs(args, Arrays.asList(NODE_ID_OPTION, VERSION_OPTION, INSTALL_OPTION));
  }

  public static void run(ServiceBase service, ParsedArgs args, String name) throws Exception
  {
    service.name = name;
    Runtime.getRuntime().addShutdownHook(new Thread(service::stop));
    service.start(args.getArgument());
  }
}
