package QuateMex;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A licence is only what the licence server granted for this node and the installer stored. Every
 * check confirms the stored licence (or an RTK) with the licence server; with neither it refuses at
 * once. The server's address is the system property sugarcrm.licenseServer; there is no default.
 */
public class LicenseManager
{
  public static final String SERVER_PROPERTY = "sugarcrm.licenseServer";

  /** This machine's node id: a digest of stable facts of the machine, the same on every run. */
  public static String LIC_GETNODEID() throws Exception
  {
    StringBuilder facts = new StringBuilder(System.getProperty("os.name") + "|" + System.getProperty("os.arch"));
    for (String f : new String[] {"/etc/machine-id", "/var/lib/dbus/machine-id"})
    {
      Path p = Paths.get(f);
      if (Files.isReadable(p))
      {
        facts.append('|').append(Files.readString(p).trim());
        break;
      }
    }
    facts.append('|').append(InetAddress.getLocalHost().getHostName());
    byte[] d = MessageDigest.getInstance("SHA-256").digest(facts.toString().getBytes(StandardCharsets.UTF_8));
    StringBuilder id = new StringBuilder();
    for (int i = 0; i < 8; i++)
    {
      if (i > 0 && i % 2 == 0)
        id.append('-');
      id.append(String.format("%02X", d[i]));
    }
    return id.toString();
  }

  /** The licence stored for this node, or null when none is installed. */
  public static String GetMachineKey() throws Exception
  {
    Path p = licenceFile();
    return Files.isRegularFile(p) ? Files.readString(p) : null;
  }

  /** Refuses (throws) unless the licence server confirms the RTK or this node's stored licence. */
  public static void checkRuntimeKey(int product, Class cls, String rtk, int[] days) throws SQLException
  {
    confirm(product, cls, rtk, days);
  }

  /** Confirms this node's stored licence with the licence server and returns the RTK it issues. */
  public static String checkMachineKey(int product, Class cls, int[] days) throws SQLException
  {
    return LicenseInfo.field(confirm(product, cls, null, days), "rtk");
  }

  /** The server's confirmation; days[0] gets the days it grants (0 when it names none). */
  private static String confirm(int product, Class cls, String rtk, int[] days) throws SQLException
  {
    try
    {
      Map<String, String> form = new LinkedHashMap<>();
      form.put("product", String.valueOf(product));
      form.put("caller", cls.getName());
      form.put("nodeid", LIC_GETNODEID());
      if (rtk != null && !rtk.isEmpty())
        form.put("rtk", rtk);
      else
      {
        String licence = GetMachineKey();
        if (licence == null)
          throw new SQLException("No licence is installed on this machine (node id " + form.get("nodeid") + "). Run -install to activate one.");
        form.put("licence", licence);
      }
      String reply = post(form);
      String n = LicenseInfo.field(reply, "days");
      days[0] = n == null ? 0 : Integer.parseInt(n);
      return reply;
    }
    catch (SQLException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new SQLException("The licence could not be confirmed: " + e.getMessage(), e);
    }
  }

  /** Asks the licence server to activate a product key for this node and stores what it grants. */
  public static void activate(int product, String name, String email, String key) throws Exception
  {
    Map<String, String> form = new LinkedHashMap<>();
    form.put("product", String.valueOf(product));
    form.put("name", name);
    form.put("email", email);
    form.put("key", key);
    form.put("nodeid", LIC_GETNODEID());
    String grant = post(form);
    Path p = licenceFile();
    Files.createDirectories(p.getParent());
    Files.writeString(p, grant);
  }

  /** POSTs to {server}/license/activate; the body of a 2xx answer, else the server's error. */
  static String post(Map<String, String> form) throws IOException, InterruptedException
  {
    String server = System.getProperty(SERVER_PROPERTY);
    if (server == null || server.trim().isEmpty())
      throw new IOException("No licence server is set (system property " + SERVER_PROPERTY + ").");
    StringBuilder body = new StringBuilder();
    for (Map.Entry<String, String> e : form.entrySet())
      body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
    HttpRequest req = HttpRequest.newBuilder(URI.create(server.trim().replaceAll("/+$", "") + "/license/activate"))
        .timeout(Duration.ofSeconds(30)).header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
    HttpResponse<String> res = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()
        .send(req, HttpResponse.BodyHandlers.ofString());
    if (res.statusCode() / 100 != 2)
    {
      String msg = LicenseInfo.field(res.body(), "error_message");
      throw new IOException(msg != null ? msg : "The licence server answered HTTP " + res.statusCode() + ".");
    }
    return res.body();
  }

  private static Path licenceFile() throws Exception
  {
    return Paths.get(System.getProperty("user.home"), ".sugarcrm-jdbc", LIC_GETNODEID() + ".lic");
  }
}
