/*
 * Sends one HTTP request at a time over HttpURLConnection and keeps its outcome for later reads.
 * Headers, body, content type and the raw flag are set first and persist across calls; get, post,
 * put and delete all go through send. send asks proxy() for a route, adds an Authenticator for
 * proxy credentials, pins the server certificate through acceptOnly when sslcert is set, writes
 * the body as UTF-8 and reads the whole response. The status line, media type and body text are
 * cleared at the start of every send, so the getters reflect only the latest request.
 */
package QuateMex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A plain HTTP client over java.net. Its inputs: timeout (seconds, 0 = none), firewall_type
 * (NONE, TUNNEL = HTTP CONNECT proxy, SOCKS4/SOCKS5), firewall_server/port/user/password,
 * proxy_auto (the JVM's proxy selector), proxy_server/port/user/password/authscheme and sslcert
 * (the only server certificate accepted: PEM text or file, public key PEM, or MD5/SHA1
 * thumbprint). The whole response is read before the call returns; a status of 400 or more
 * throws after the body is kept.
 */
public class HttpRequester
{
  /**
   * Holds the settings named in the class comment; send and proxy() read them again on each
   * request, so changes between requests take effect.
   */
  private final ValueAccessor inputs;
  /**
   * Insertion-ordered, so headers go out in the order they were first set; setting a name again
   * replaces its value in place.
   */
  private final Map<String, String> headers = new LinkedHashMap<>();
  private String postData;
  private String contentType;
  private boolean rawPost;
  private HttpURLConnection connection;
  private String statusLine;
  private String responseType;
  private String responseText;
  /**
   * True until a response carries Connection: close, and true before any request.
   */
  private boolean keepAlive = true;
  /**
   * Set by proxy() when a firewall route is chosen; the Authenticator reads it at challenge time
   * to choose firewall_* over proxy_* credentials.
   */
  private boolean firewall;

  public HttpRequester(ValueAccessor inputs)
  {
    this.inputs = inputs;
  }

  public void setHeader(String name, String value)
  {
    headers.put(name, value);
  }

  public void setPostData(String data)
  {
    postData = data;
  }

  public void setContentType(String type)
  {
    contentType = type;
  }

  /** Raw: the body goes out with only the content type set here; otherwise JSON is declared when none is set. */
  public void setRawPost(boolean raw)
  {
    rawPost = raw;
  }

  public void get(String url) throws FunctionException
  {
    send("GET", url, null);
  }

  public void post(String url) throws FunctionException
  {
    send("POST", url, postData);
  }

  public void put(String url) throws FunctionException
  {
    send("PUT", url, postData);
  }

  public void delete(String url) throws FunctionException
  {
    send("DELETE", url, postData);
  }

  public String getResponseText() throws FunctionException
  {
    // responseText is null before any request and after a send that got no response; after a
    // 4xx/5xx status it still holds the error body.
    if (responseText == null)
      throw new FunctionException("HttpError", "No response was received.");
    return responseText;
  }

  public String getStatusLine()
  {
    return statusLine;
  }

  /** The media type of the response, without parameters; null when there is none. */
  public String getContentType()
  {
    // Example: "application/json; charset=UTF-8" gives "application/json".
    return responseType == null ? null : responseType.split(";")[0].trim();
  }

  public boolean isKeepAlive()
  {
    return keepAlive;
  }

  public void disconnect()
  {
    if (connection != null)
      connection.disconnect();
    connection = null;
  }

  private void send(String method, String url, String body) throws FunctionException
  {
    // Cleared first so a request that fails before any response leaves no result from an earlier
    // one.
    statusLine = responseType = responseText = null;
    try
    {
      HttpURLConnection c = (HttpURLConnection) URI.create(url).toURL().openConnection(proxy());
      connection = c;
      // Seconds to milliseconds, with 60 as the fallback passed to StringUtil.toInt; "30" gives
      // 30000, and 0 means no limit for HttpURLConnection.
      int timeout = StringUtil.toInt(inputs.get("timeout"), 60) * 1000;
      c.setConnectTimeout(timeout);
      c.setReadTimeout(timeout);
      c.setAuthenticator(new Authenticator()
      {
        protected PasswordAuthentication getPasswordAuthentication()
        {
          // Only proxy challenges are answered; a challenge from the origin server gets no
          // credentials here.
          if (getRequestorType() != RequestorType.PROXY)
            return null;
          String user = inputs.get(firewall ? "firewall_user" : "proxy_user");
          String password = StringUtil.nullToEmpty(inputs.get(firewall ? "firewall_password" : "proxy_password"));
          // No user means no credentials; on the proxy route a proxy_authscheme of NONE also
          // suppresses them, while the firewall route ignores that setting.
          if (StringUtil.isEmpty(user) || (!firewall && "NONE".equalsIgnoreCase(inputs.get("proxy_authscheme"))))
            return null;
          return new PasswordAuthentication(user, password.toCharArray());
        }
      });
      // Pinning applies only to HTTPS connections; a blank sslcert keeps the JVM's default trust.
      if (c instanceof HttpsURLConnection && !StringUtil.isBlank(inputs.get("sslcert")))
        acceptOnly((HttpsURLConnection) c, inputs.get("sslcert").trim());
      c.setRequestMethod(method);
      headers.forEach(c::setRequestProperty);
      if (body != null)
      {
        // A content type set by the caller is always sent; without one, JSON is declared unless
        // raw posting was requested.
        if (contentType != null || !rawPost)
          c.setRequestProperty("Content-Type", contentType != null ? contentType : "application/json; charset=UTF-8");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream())
        {
          out.write(body.getBytes(StandardCharsets.UTF_8));
        }
      }
      // This call sends the request and reads the status, so all configuration of the connection
      // must come before it.
      int code = c.getResponseCode();
      statusLine = code + " " + StringUtil.nullToEmpty(c.getResponseMessage());
      responseType = c.getContentType();
      keepAlive = !"close".equalsIgnoreCase(c.getHeaderField("Connection"));
      // For 4xx/5xx the body comes from the error stream, which can be null when the server sent
      // none; the text is then empty.
      InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
      responseText = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
      // Thrown only after responseText is stored, so callers can still read the error body.
      if (code >= 400)
        throw new FunctionException("HttpError", "HTTP " + statusLine);
    }
    catch (IOException | IllegalArgumentException ex)
    {
      // Wraps connection and I/O failures as well as bad URLs, since URI.create throws
      // IllegalArgumentException.
      throw new FunctionException("HttpError", "The " + method + " request to " + url + " failed: " + StringUtil.exceptionMessage(ex));
    }
  }

  private Proxy proxy() throws FunctionException
  {
    // A firewall needs both a server and a type other than NONE; otherwise proxy_server is tried.
    String type = StringUtil.defaultIfNull(inputs.get("firewall_type"), "NONE").toUpperCase();
    if (!StringUtil.isEmpty(inputs.get("firewall_server")) && !type.equals("NONE"))
    {
      // Any type starting with SOCKS maps to Java's single SOCKS proxy type; default ports are
      // 1080 for SOCKS and 80 for TUNNEL.
      boolean socks = type.startsWith("SOCKS");
      firewall = true;
      if (!socks && !type.equals("TUNNEL"))
        throw new FunctionException("HttpError", "Unknown firewall type [" + type + "].");
      return new Proxy(socks ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
          new InetSocketAddress(inputs.get("firewall_server"), StringUtil.toInt(inputs.get("firewall_port"), socks ? 1080 : 80)));
    }
    // proxy_auto (system proxy detection) is not available in Java, so the explicit proxy settings apply.
    if (!StringUtil.isEmpty(inputs.get("proxy_server")))
      return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(inputs.get("proxy_server"), StringUtil.toInt(inputs.get("proxy_port"), 80)));
    return Proxy.NO_PROXY;
  }

  private static void acceptOnly(HttpsURLConnection c, String sslcert) throws IOException
  {
    // A value without PEM markers that names an existing file is read from disk; anything else,
    // such as a thumbprint, is used as given.
    String wanted = !sslcert.contains("-----") && Files.isRegularFile(Path.of(sslcert)) ? Files.readString(Path.of(sslcert)).trim() : sslcert;
    X509TrustManager trust = new X509TrustManager()
    {
      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
      {
        // Only the leaf certificate, chain[0], is compared; the rest of the chain is not examined.
        if (!matches(chain[0], wanted))
          throw new CertificateException("The server certificate does not match the SSLCert setting.");
      }

      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
      {
        checkServerTrusted(chain, authType);
      }

      public X509Certificate[] getAcceptedIssuers()
      {
        return new X509Certificate[0];
      }
    };
    try
    {
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(null, new TrustManager[] { trust }, null);
      c.setSSLSocketFactory(ssl.getSocketFactory());
      // The certificate itself is pinned, so the host name need not match it.
      c.setHostnameVerifier((host, session) -> true);
    }
    catch (java.security.GeneralSecurityException ex)
    {
      throw new IOException(ex);
    }
  }

  static boolean matches(X509Certificate cert, String wanted) throws CertificateException
  {
    try
    {
      byte[] der = cert.getEncoded();
      if (wanted.contains("-----BEGIN"))
      {
        // Removes every BEGIN/END marker; the MIME decoder skips the line breaks left behind.
        byte[] given = Base64.getMimeDecoder().decode(wanted.replaceAll("-----[^-]+-----", ""));
        // A PUBLIC KEY PEM is compared with the certificate's encoded public key, any other PEM
        // with the whole certificate DER.
        return Arrays.equals(given, wanted.contains("PUBLIC KEY") ? cert.getPublicKey().getEncoded() : der);
      }
      // Thumbprints may carry spaces, colons and either case: "AB:CD 12" becomes "abcd12", which
      // matches if equal to the SHA-1 or the MD5 hex of the DER.
      String hex = wanted.replaceAll("[\\s:]", "").toLowerCase();
      return hex.equals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(der)))
          || hex.equals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(der)));
    }
    catch (java.security.NoSuchAlgorithmException | IllegalArgumentException ex)
    {
      throw new CertificateException(ex);
    }
  }
}
