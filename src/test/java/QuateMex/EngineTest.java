/*
 * Exercises the provider layer, which runs driver operations such as query, insert, update,
 * delete, table and column listing, and the connection test, through the connector against the
 * StandIn server. Each test builds an InternalConnection with conn, runs operations through
 * ProviderRegistry, and reads the results as ValueAccessor rows. Errors arrive as a
 * FunctionException, whose message the tests compare. The tests cover JSON parsing into rows,
 * paging, access tokens cached in memory or in a settings file, server error hints, column type
 * mapping and proxy settings.
 */
package QuateMex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The engine between the JDBC layer and the REST API, run against the SugarCRM stand-in. */
class EngineTest
{
  /**
   * Gives each test a fresh folder for the OAuth settings file, its lock and the log file.
   */
  @TempDir
  Path dir;

  /**
   * Every connection logs in as admin/admin, and the empty client id keeps clientid out of the
   * connector inputs, as the last test checks.
   */
  static InternalConnection conn(String url)
  {
    InternalConnection c = new InternalConnection("JDBC Driver");
    c.setProperty("URL", url);
    c.setProperty("User", "admin");
    c.setProperty("Password", "admin");
    c.setProperty("OAuthClientId", "");
    return c;
  }

  static List<ValueAccessor> run(InternalConnection c, String op, Map<String, String> inputs, Map<String, String> query) throws FunctionException
  {
    return ProviderRegistry.get().execute(c, op, inputs, query);
  }

  /**
   * Entries must come in key and value pairs, so query(c, "table", "Accounts", "limit", "3") sends
   * table=Accounts and limit=3.
   */
  static List<ValueAccessor> query(InternalConnection c, String... entries) throws FunctionException
  {
    Map<String, String> q = new HashMap<>();
    for (int i = 0; i < entries.length; i += 2)
      q.put(entries[i], entries[i + 1]);
    return run(c, "EXECUTEOPERATION", Map.of("operation", "sugarcrmQuery"), q);
  }

  static String message(Executable e)
  {
    return assertThrows(FunctionException.class, e::run).getMessage();
  }

  /**
   * Lets the lambdas throw checked exceptions, which Runnable would not allow.
   */
  interface Executable
  {
    void run() throws Exception;
  }

  @Test
  void recordsStreamIntoRowsAndNextOffsetMarksEveryRow() throws Exception
  {
    List<ValueAccessor> rows = new ArrayList<>();
    OperationContext ctx = new OperationContext(new ValueAccessor(), new ValueAggregator(), new LanguageService(), rows, null);
    new SugarCrmConnector().parseResponse("{\"next_offset\":7,\"records\":[{\"id\":\"1\",\"name\":\"A \\\"q\\\" \\u00e9\",\"n\":null,"
        + "\"num\":5.5,\"email\":[{\"email_address\":\"a@b\"}]},{\"id\":\"2\",\"ok\":true}]}", ctx);
    assertEquals(2, rows.size());
    ValueAccessor r = rows.get(0);
    // Keys keep the JSON order, and rows@next, which holds next_offset, is appended to every row
    // of the page.
    assertEquals(List.of("id", "name", "n", "num", "email", "rows@next"), r.getKeys("*"));
    assertEquals("A \"q\" \u00e9", r.get("NAME"));
    assertNull(r.get("n"));
    assertEquals("5.5", r.get("num"));
    // The nested array becomes the JSON text of its one object, written with a space after the
    // colon.
    assertEquals("{\"email_address\": \"a@b\"}", r.get("email"));
    assertEquals("7", r.get("rows@next"));
    assertEquals("true", rows.get(1).get("ok"));
    assertEquals("7", rows.get(1).get("rows@next"));

    rows.clear();
    // one connector parses page after page
    SugarCrmConnector connector = new SugarCrmConnector();
    connector.parseResponse("{\"next_offset\":2,\"records\":[{\"id\":\"2\"}]}", ctx);
    connector.parseResponse("{\"next_offset\":-1,\"records\":[{\"id\":\"3\"}]}", ctx);
    assertEquals("3", rows.get(1).get("id"));
    // A next_offset of -1 adds no rows@next to the rows of that page.
    assertNull(rows.get(1).get("rows@next"));
    assertTrue(message(() -> new SugarCrmConnector().parseResponse("{\"records\":[{\"id\":}]}", ctx)).startsWith("Invalid JSON"));
  }

  @Test
  void queryPagesThroughNextOffsetUpToTheLimit() throws Exception
  {
    InternalConnection c = conn(StandIn.base());
    // With pages of two rows, a limit of 3 needs a second page, yet exactly three rows come back.
    c.setProperty("Pagesize", "2");
    List<ValueAccessor> rows = query(c, "table", "Accounts", "limit", "3", "selectcolumns", "*", "SugarOrder", "name:ASC");
    assertEquals(3, rows.size());
    assertEquals("id", rows.get(0).getKeys("*").get(0));
    for (ValueAccessor r : rows)
      assertFalse(r.getKeys("*").contains("rows@next"));
    List<String> names = new ArrayList<>();
    // A limit of 0 reads every page, so at least five accounts come back in the same name order,
    // and their first three match the limited query.
    for (ValueAccessor r : query(c, "table", "Accounts", "limit", "0", "SugarOrder", "name:ASC"))
      names.add(r.get("Name"));
    assertTrue(names.size() >= 5, names.toString());
    assertEquals(names.subList(0, 3), List.of(rows.get(0).get("name"), rows.get(1).get("name"), rows.get(2).get("name")));
    // The filter is passed as raw JSON text; only the selected columns come back, so employees is
    // null.
    List<ValueAccessor> tech = query(c, "table", "Accounts", "selectcolumns", "name,industry",
        "SugarFilter", "\"filter\":[{\"industry\":{\"$equals\":\"Technology\"}}]");
    assertFalse(tech.isEmpty());
    for (ValueAccessor r : tech)
    {
      assertEquals("Technology", r.get("industry"));
      assertNull(r.get("employees"));
    }
  }

  @Test
  void insertUpdateDeleteSendPostdataAndReturnTheRecord() throws Exception
  {
    InternalConnection c = conn(StandIn.base());
    Map<String, String> q = new HashMap<>(Map.of("table", "Accounts", "SugarInsert", "{\"name\":\"Engine Co\"}"));
    String id = run(c, "EXECUTEOPERATION", Map.of("operation", "sugarcrmInsert"), q).get(0).get("id");
    q.put("SugarUpdate", "{\"industry\":\"Retail\"}");
    // The update inputs carry the id, and the returned record keeps the inserted name and has the
    // new industry.
    ValueAccessor updated = run(c, "EXECUTEOPERATION", Map.of("operation", "sugarcrmUpdate", "id", id), q).get(0);
    assertEquals("Engine Co", updated.get("name"));
    assertEquals("Retail", updated.get("industry"));
    assertEquals(id, run(c, "EXECUTEOPERATION", Map.of("operation", "sugarcrmDelete", "id", id), q).get(0).get("id"));
    // Deleting the same id a second time makes the server answer not_found, which comes back as a
    // "Server error" message.
    assertEquals("Server error: not_found: Could not find record: " + id + " in module: Accounts",
        message(() -> run(c, "EXECUTEOPERATION", Map.of("operation", "sugarcrmDelete", "id", id), q)));
    assertEquals("The id must be specified to perform an UPDATE",
        message(() -> run(c, "EXECUTEOPERATION", Map.of("operation", "sugarcrmUpdate"), q)));
  }

  @SuppressWarnings("unchecked")
  @Test
  void memoryTokenIsReusedFor54Minutes() throws Exception
  {
    InternalConnection c = conn(StandIn.base());
    java.lang.reflect.Field f = SugarCrmConnector.class.getDeclaredField("sharedTokenCache");
    f.setAccessible(true);
    Hashtable<String, String> cache = (Hashtable<String, String>) f.get(null);
    // Cache entries are "token|time" strings under this key, which the check at the end of the
    // test shows is the one this connection uses.
    String key = "adminadminsugarnull";
    cache.put(key, "bogus|" + minutesAgo(50));
    // A token 50 minutes old is still reused, so the bogus token reaches the server and the
    // invalid-token hint comes back.
    assertTrue(message(() -> run(c, "LISTTABLES", Map.of(), Map.of())).startsWith(
        "Invalid token error: Please try setting the AuthSettings property to avoid this error. Message details: invalid_grant: The access token provided is invalid."));
    // At 55 minutes the entry is stale: a new login replaces it and the listing succeeds.
    cache.put(key, "bogus|" + minutesAgo(55));
    assertEquals(List.of("Accounts", "Contacts"), List.of(run(c, "LISTTABLES", Map.of(), Map.of()).get(0).get("TableName"),
        run(c, "LISTTABLES", Map.of(), Map.of()).get(1).get("tablename")));
    assertFalse(cache.get(key).startsWith("bogus|"));
    assertEquals("true", run(c, "TESTCONNECTION", Map.of(), Map.of()).get(0).get("success"));
  }

  static DateValue minutesAgo(int minutes)
  {
    return new DateValue(new java.util.Date(System.currentTimeMillis() - minutes * 60000L));
  }

  @Test
  void oauthSettingsFileHoldsTheTokenUnderItsLock() throws Exception
  {
    InternalConnection c = conn(StandIn.base());
    c.setProperty("AuthSettingsLocation", dir.toString());
    Path file = dir.resolve("OAuthSettings.txt"), lock = dir.resolve("OAuthSettings.txt.lock");
    run(c, "LISTTABLES", Map.of(), Map.of());
    String[] saved = Files.readString(file).split("\\|");
    // The part after the bar is the save time, which must be close to now.
    assertTrue(DateValue.now().difference(DateValue.fromString(saved[1]), 2) < 1);
    assertFalse(Files.exists(lock));
    Files.writeString(file, "bogus|" + minutesAgo(53));
    // A token 53 minutes old in the file is still used, so the bogus value reaches the server.
    assertTrue(message(() -> run(c, "LISTTABLES", Map.of(), Map.of())).startsWith("Invalid token error"));
    Files.writeString(file, "bogus|" + minutesAgo(55));
    // A lock file last modified two minutes earlier does not stop the refresh, and the lock is
    // gone afterwards.
    Files.createFile(lock).toFile().setLastModified(System.currentTimeMillis() - 120000);
    assertEquals(2, run(c, "LISTTABLES", Map.of(), Map.of()).size());
    assertFalse(Files.exists(lock));
    assertNotEquals("bogus", Files.readString(file).split("\\|")[0]);
  }

  @Test
  void serverErrorsGiveTheConnectorsHints() throws Exception
  {
    InternalConnection c = conn(StandIn.base() + "/missing");
    c.setProperty("AuthSettingsLocation", dir.toString());
    c.setProperty("Logfile", dir.resolve("log.txt").toString());
    // The login against the /missing path gets a 404, which the connector reports with a version
    // hint and writes to the log.
    assertEquals("Failed to authenticate with Sugar CRM: 404 Not Found - Please check that your SugarCRM version is 7.0 or later.",
        message(() -> run(c, "TESTCONNECTION", Map.of(), Map.of())));
    assertTrue(Files.readString(dir.resolve("log.txt")).contains("does not exist."));
    // A current token in the settings file skips the login, so the listing itself hits the missing
    // path and gets a reply that is not JSON.
    Files.writeString(dir.resolve("OAuthSettings.txt"), "any|" + DateValue.now());
    assertEquals("Invalid JSON response. Please check that your SugarCRM version is 7.0 or later.",
        message(() -> run(c, "LISTTABLES", Map.of(), Map.of())));
    c.setProperty("URL", StandIn.base());
    c.setProperty("AuthSettingsLocation", "");
    // With no settings location and a wrong password, a real login takes place and the server
    // rejects it.
    c.setProperty("Password", "wrong");
    assertTrue(message(() -> run(c, "TESTCONNECTION", Map.of(), Map.of())).contains("The username or password you entered is not valid."));
    // A body that is not JSON is put in brackets with the status first; a JSON body gives error
    // and error_message joined by ": ".
    assertEquals("Server error: [500 Internal oops]", message(() -> new SugarCrmConnector().throwServerError("oops", "500 Internal")));
    assertEquals("Server error: e: m", message(() -> new SugarCrmConnector().throwServerError("{\"error\":\"e\",\"error_message\":\"m\"}", "400")));
  }

  @Test
  void columnsGetTheMappedTypes() throws Exception
  {
    InternalConnection c = conn(StandIn.base());
    Map<String, ValueAccessor> cols = new HashMap<>();
    // Table names are matched regardless of case ("contacts"); the columns of both tables share
    // one map, so a name found in both keeps the later table's row.
    for (String table : new String[] { "Accounts", "contacts" })
      for (ValueAccessor r : run(c, "LISTCOLUMNS", Map.of("tableName", table), Map.of()))
        cols.put(r.get("columnname"), r);
    assertEquals("[true, string, 36]", List.of(cols.get("Id").get("IsKey"), cols.get("Id").get("datatype"), cols.get("Id").get("ColumnSize")).toString());
    assertEquals("boolean", cols.get("Is_Partner").get("datatype"));
    assertEquals("double 18 2", cols.get("Annual_Revenue").get("datatype") + " " + cols.get("Annual_Revenue").get("NumericPrecision") + " " + cols.get("Annual_Revenue").get("NumericScale"));
    assertEquals("datetime datetime", cols.get("Birthdate").get("datatype") + " " + cols.get("Date_Entered").get("systemdatatype"));
    assertEquals("true", cols.get("Date_Entered").get("IsReadOnly"));
    assertEquals("int", cols.get("Employees").get("datatype"));
    assertEquals("2048 510 255", cols.get("Description").get("ColumnSize") + " " + cols.get("Full_Name").get("ColumnSize") + " " + cols.get("Birthdate").get("ColumnSize"));
    assertEquals("string account_id", cols.get("Account_Name").get("datatype") + " " + cols.get("Account_Name").get("other:relatedId"));
    assertEquals("false", cols.get("Last_Name").get("IsNullable"));
    assertNull(cols.get("Contacts"));
  }

  @Test
  void connectionPropertiesReachTheConnectorInputs() throws Exception
  {
    InternalConnection c = conn("http://sugar.invalid");
    c.setProperty("AuthSettingsLocation", dir.toString());
    c.setProperty("ProxyAutoDetect", "false");
    c.setProperty("ProxyServer", "127.0.0.1");
    c.setProperty("ProxyPort", StandIn.base().replaceAll(".*:", ""));
    c.setProperty("Timeout", "5");
    ValueAggregator in = DriverProvider.connectionInputs(c);
    // The inputs come in this fixed order, and because OAuthClientId is empty, no clientid is
    // added.
    assertEquals("[url, user, password, oauthsettingslocation, timeout, proxy_server, proxy_port, proxy_auto]", in.getKeys("*").toString());
    assertNull(in.get("clientid"));
    // The host does not exist: the login only succeeds through the proxy, which is the stand-in.
    assertEquals("true", run(c, "TESTCONNECTION", Map.of(), Map.of()).get(0).get("success"));
    // ProxyAutoDetect is not available in Java: the explicit proxy still applies.
    c.setProperty("ProxyAutoDetect", "true");
    // Deleting the saved token forces another login, so the proxy is used again.
    Files.delete(dir.resolve("OAuthSettings.txt"));
    assertEquals("true", run(c, "TESTCONNECTION", Map.of(), Map.of()).get(0).get("success"));
    c.setProperty("ProxyServer", "");
    Files.delete(dir.resolve("OAuthSettings.txt"));
    // With no proxy server set, the request goes to the unresolvable host, whose name appears in
    // the error.
    assertTrue(message(() -> run(c, "TESTCONNECTION", Map.of(), Map.of())).contains("sugar.invalid"));
  }
}
