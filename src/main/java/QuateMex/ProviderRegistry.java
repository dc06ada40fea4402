package QuateMex;

public class ProviderRegistry
{
  private static volatile DriverProvider provider;

  public static void register(DriverProvider driverProvider)
  {
    provider = driverProvider;
  }

  /** The registered provider; loading SugarCrmConfig registers it. */
  public static DriverProvider get()
  {
    if (provider == null)
      SugarCrmConfig.operationClasses.size(); // loading the config registers the provider
    return provider;
  }
}
