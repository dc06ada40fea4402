/*
 * Holds shared constants and registration for the CRM driver. The static block runs once when the
 * class loads: it registers a DriverProvider, sets Date_Modified as the replication time-check
 * column, and maps operation names to the classes that run them.
 */
package QuateMex;

import java.util.Hashtable;

public class SugarCrmConfig
{
  public static final boolean DEBUG = false;

  public static final boolean TRACE = false;

  public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:sszzz;";

  public static final String[] EMPTY_STRINGS = new String[0];

  public static final String[] EMPTY_NAMES = new String[0];

  public static final Hashtable<String, Class> operationClasses = new Hashtable<>();

  public static final Hashtable<String, Class> unusedClasses = null;

  public static final OptionSet replicationConfig = new OptionSet();

  static {
    ProviderRegistry.register(new DriverProvider());
    replicationConfig.add("ReplicationTimeCheckColumn=Date_Modified");

    // Keys are upper-case operation names, and the Hashtable lookup needs the same spelling.
    operationClasses.put("RSSBUS.SUGARCRMADOOPS.TESTCONNECTION", TestConnection.class);
    operationClasses.put("RSSBUS.SUGARCRMADOOPS.EXECUTEOPERATION", SugarCrmOperation.class);
    operationClasses.put("RSSBUS.SUGARCRMADOOPS.LISTCOLUMNS", SugarTableMetadata.class);
    operationClasses.put("RSSBUS.SUGARCRMADOOPS.LISTTABLES", ListTables.class);
  }
}
