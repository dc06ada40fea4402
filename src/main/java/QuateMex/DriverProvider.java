package QuateMex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The engine's entry point for the JDBC side: runs an operation registered in
 * SugarCrmConfig.operationClasses with the connection's inputs and returns the rows it pushed.
 */
public class DriverProvider
{
  /** Connection property names and the connector input names they are read under. */
  static final String[][] INPUT_NAMES = {
      { "URL", "url" }, { "User", "user" }, { "Password", "password" }, { "OAuthClientId", "clientid" },
      { "OAuthClientSecret", "clientsecret" }, { "AuthSettingsLocation", "oauthsettingslocation" }, { "Logfile", "logfile" },
      { "Timeout", "timeout" }, { "FirewallServer", "firewall_server" }, { "FirewallPort", "firewall_port" },
      { "FirewallUser", "firewall_user" }, { "FirewallPassword", "firewall_password" }, { "FirewallType", "firewall_type" },
      { "ProxyServer", "proxy_server" }, { "ProxyPort", "proxy_port" }, { "ProxyUser", "proxy_user" },
      { "ProxyPassword", "proxy_password" }, { "ProxyAuthScheme", "proxy_authscheme" }, { "ProxySSLType", "proxy_ssltype" },
      { "ProxyAutoDetect", "proxy_auto" }, { "SSLCert", "sslcert" } };

  /** The connection's inputs; a property that is not set or empty gives no input. */
  static ValueAggregator connectionInputs(InternalConnection conn)
  {
    ValueAggregator inputs = new ValueAggregator();
    for (String[] names : INPUT_NAMES)
    {
      String value = conn.getProperty(names[0]);
      if (!StringUtil.isEmpty(value))
        inputs.setValue(names[1], value);
    }
    return inputs;
  }

  /**
   * operation: TESTCONNECTION, EXECUTEOPERATION, LISTCOLUMNS or LISTTABLES. query: the _query
   * entries. A query is run again with input rows@next while the last row of a page carries it
   * and the limit (if above 0) is not reached; rows@next is taken off the rows returned.
   */
  public List<ValueAccessor> execute(InternalConnection conn, String operation, Map<String, String> inputs, Map<String, String> query) throws FunctionException
  {
    Class type = SugarCrmConfig.operationClasses.get("RSSBUS.SUGARCRMADOOPS." + operation.toUpperCase());
    if (type == null)
      throw new FunctionException("EngineError", "Unknown operation [" + operation + "].");
    ValueAggregator properties = connectionInputs(conn);
    LanguageService language = new LanguageService();
    language.setObject("_query", query);
    language.setObject("_connection", Map.of("connectionobject", Integer.toHexString(System.identityHashCode(conn)),
        "pagesize", StringUtil.nullToEmpty(conn.getProperty("Pagesize"))));
    int limit = query == null ? 0 : StringUtil.toInt(query.get("limit"), 0);
    List<ValueAccessor> result = new ArrayList<>();
    String next = null;
    do
    {
      ValueAccessor in = new ValueAccessor();
      if (inputs != null)
        inputs.forEach(in::setValue);
      StringUtil.copyValues(properties, in, false);
      if (next != null)
        in.setValue("rows@next", next);
      List<ValueAccessor> page = new ArrayList<>();
      conn.log("Running " + operation + " with " + in.getKeys("*"), 5);
      try
      {
        new OperationContext(in, properties, language, page, null).run(type.getDeclaredConstructor().newInstance());
      }
      catch (ReflectiveOperationException | RuntimeException ex)
      {
        throw new FunctionException("EngineError", operation + " failed: " + StringUtil.exceptionMessage(ex), ex);
      }
      next = page.isEmpty() ? null : page.get(page.size() - 1).get("rows@next");
      for (ValueAccessor row : page)
      {
        row.remove("rows@next");
        if (limit <= 0 || result.size() < limit)
          result.add(row);
      }
    } while (next != null && (limit <= 0 || result.size() < limit));
    return result;
  }
}
