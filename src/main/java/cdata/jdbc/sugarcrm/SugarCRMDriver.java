/*
 * Registers itself with DriverManager when the class loads and turns JDBC URLs with one of three
 * accepted prefixes into connections. connect strips the prefix and one separator character from
 * the URL. It seeds a new InternalConnection with every known property, taking each from the
 * caller's Properties (names normalised by normaliseNames) or else from a built-in default. It
 * then applies the name=value pairs that UrlParser finds in the rest of the URL, loads the
 * connection and wraps it through ObjectFactory. getPropertyInfo uses the same names and defaults,
 * but reports them as a sorted DriverPropertyInfo array in which URL values take precedence over
 * Properties.
 */
package cdata.jdbc.sugarcrm;

import QuateMex.JdbcException;
import QuateMex.LicenseManager;
import QuateMex.MessageLocalizer;
import QuateMex.ObjectFactory;
import QuateMex.InternalConnection;
import QuateMex.UrlParser;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class SugarCRMDriver implements Driver {
	static {
    MessageLocalizer.setLanguage("en");
		try {DriverManager.registerDriver(new SugarCRMDriver()); } catch(Exception e) { }
	}
	
	/**
	 * The prefixes are compared with the lower-cased URL in acceptsURL and connect, so
	 * JDBC:SugarCRM:User=a matches as well.
	 */
	private static final String RSSBUS_URL_PREFIX = "jdbc:rssbus:sugarcrm";
	private static final String CDATA_URL_PREFIX  = "jdbc:cdata:sugarcrm";
	private static final String SUGARCRM_URL_PREFIX = "jdbc:sugarcrm";
	
	/**
	 * Returns the result of the machine key check, or an empty string when that check returns null
	 * or throws; no exception escapes this method.
	 */
	public static String getRTK() {
	  String ret = null;
	  try { ret = LicenseManager.checkMachineKey(13, new SugarCRMDriver().getClass(), new int[1]); } catch(Exception e) { }
  	return ret == null ? "" : ret;
  }
	
	public boolean acceptsURL(String url) throws SQLException {
		String lcaseURL = url.toLowerCase();
		return url != null &&
					 (lcaseURL.startsWith(RSSBUS_URL_PREFIX) ||
						lcaseURL.startsWith(CDATA_URL_PREFIX  ) ||
						(lcaseURL.startsWith(SUGARCRM_URL_PREFIX) && !lcaseURL.startsWith("jdbc:sugarcrm:\\") && !lcaseURL.startsWith("jdbc:sugarcrm://")));
	}

	/**
	 * Connects with an empty Properties, so every property takes its URL value or its built-in
	 * default.
	 */
	public Connection connect(String url) throws SQLException { return connect(url, new Properties()); }

	public Connection connect(String url, Properties info) throws SQLException {
		// Returning null for a URL this driver does not accept follows the java.sql.Driver
		// contract and lets DriverManager try other drivers.
		if (!acceptsURL(url)) return null;
		
		String connectionString = "";
		// RSSBUS_URL_PREFIX is tested first, then SUGARCRM_URL_PREFIX, then CDATA_URL_PREFIX; the
		// +1 skips the separator character after the prefix. Example: jdbc:sugarcrm:User=a has a
		// 13-character prefix, so substring(14) gives User=a. A URL that is exactly a prefix
		// leaves connectionString empty.
		if (url.toLowerCase().startsWith(RSSBUS_URL_PREFIX) && url.length() > RSSBUS_URL_PREFIX.length()) 
			connectionString = url.substring(RSSBUS_URL_PREFIX.length() + 1);
    else if (url.toLowerCase().startsWith(SUGARCRM_URL_PREFIX) && url.length() > SUGARCRM_URL_PREFIX.length()) 
    	connectionString = url.substring(SUGARCRM_URL_PREFIX.length() + 1);
    else if (url.toLowerCase().startsWith(CDATA_URL_PREFIX) && url.length() > CDATA_URL_PREFIX.length()) 
    	connectionString = url.substring(CDATA_URL_PREFIX.length() + 1);
		
		InternalConnection internalConnection = null;
		// A failure while creating the internal connection is rethrown as a JdbcException carrying
		// the original message.
		try { internalConnection = new InternalConnection("JDBC Driver");}
		catch(Exception e) {
			throw new JdbcException(e.getMessage());
		}
	
		// Lowercase the property names and strip their spaces
		Properties lcInfo = normaliseNames(info);
		try {
			// Each known property is looked up under its lower-case, space-free name, and a
			// built-in default is used when it is absent; for example, a caller key Time Out is
			// found as timeout, and FirewallType falls back to NONE.
			internalConnection.url = url;
	    //Populate from the supplied properties
	    internalConnection.setProperty("AuthSettingsLocation",lcInfo.getProperty("authsettingslocation", ""));
	    internalConnection.setProperty("AutoCache",lcInfo.getProperty("autocache", "false"));
	    internalConnection.setProperty("CacheConnection",lcInfo.getProperty("cacheconnection", ""));
	    internalConnection.setProperty("CacheDriver",lcInfo.getProperty("cachedriver", ""));
	    internalConnection.setProperty("CacheLocation",lcInfo.getProperty("cachelocation", ""));
	    internalConnection.setProperty("CacheMetadata",lcInfo.getProperty("cachemetadata", "false"));
	    internalConnection.setProperty("FirewallPassword",lcInfo.getProperty("firewallpassword", ""));
	    internalConnection.setProperty("FirewallPort",lcInfo.getProperty("firewallport", ""));
	    internalConnection.setProperty("FirewallServer",lcInfo.getProperty("firewallserver", ""));
	    internalConnection.setProperty("FirewallType",lcInfo.getProperty("firewalltype", "NONE"));
	    internalConnection.setProperty("FirewallUser",lcInfo.getProperty("firewalluser", ""));
	    internalConnection.setProperty("Location",lcInfo.getProperty("location", ""));
	    internalConnection.setProperty("Logfile",lcInfo.getProperty("logfile", ""));
	    internalConnection.setProperty("MaxLogFileSize",lcInfo.getProperty("maxlogfilesize", ""));
	    internalConnection.setProperty("OAuthClientId",lcInfo.getProperty("oauthclientid", ""));
	    internalConnection.setProperty("OAuthClientSecret",lcInfo.getProperty("oauthclientsecret", ""));
	    internalConnection.setProperty("Offline",lcInfo.getProperty("offline", "false"));
	    internalConnection.setProperty("Other",lcInfo.getProperty("other", ""));
	    internalConnection.setProperty("Password",lcInfo.getProperty("password", ""));
	    internalConnection.setProperty("ProxyAuthScheme",lcInfo.getProperty("proxyauthscheme", ""));
	    internalConnection.setProperty("ProxyAutoDetect",lcInfo.getProperty("proxyautodetect", "True"));
	    internalConnection.setProperty("ProxyPassword",lcInfo.getProperty("proxypassword", ""));
	    internalConnection.setProperty("ProxyPort",lcInfo.getProperty("proxyport", ""));
	    internalConnection.setProperty("ProxyServer",lcInfo.getProperty("proxyserver", ""));
	    internalConnection.setProperty("ProxySSLType",lcInfo.getProperty("proxyssltype", ""));
	    internalConnection.setProperty("ProxyUser",lcInfo.getProperty("proxyuser", ""));
	    internalConnection.setProperty("PseudoColumns",lcInfo.getProperty("pseudocolumns", ""));
	    internalConnection.setProperty("QueryCache",lcInfo.getProperty("querycache", ""));
	    internalConnection.setProperty("Readonly",lcInfo.getProperty("readonly", "false"));
	    internalConnection.setProperty("RTK",lcInfo.getProperty("rtk", ""));
	    internalConnection.setProperty("SSLCert",lcInfo.getProperty("sslcert", ""));
	    internalConnection.setProperty("Tables",lcInfo.getProperty("tables", ""));
	    internalConnection.setProperty("Timeout",lcInfo.getProperty("timeout", "60"));
	    internalConnection.setProperty("URL",lcInfo.getProperty("url", ""));
	    internalConnection.setProperty("User",lcInfo.getProperty("user", ""));
	    internalConnection.setProperty("Verbosity",lcInfo.getProperty("verbosity", "1"));

			// URL pairs are set after all the values taken from info, so for any name they share
			// they are applied last. Names lose their spaces but keep their case, and values are
			// trimmed, so a parsed pair Proxy Server with value " host " is set as
			// ProxyServer=host.
			Hashtable parsedProps = UrlParser.parse(connectionString);
			for( Enumeration e = parsedProps.keys(); e.hasMoreElements(); ) {
				String propName = ((String)e.nextElement());
		        String propValue = ((String)parsedProps.get(propName)).trim();
        		internalConnection.setProperty(propName.replace(" ", ""), propValue);
			}
			// load runs only once every property is in place; an exception from load or from
			// ObjectFactory is rethrown as a JdbcException with its message.
			internalConnection.load();
			return ObjectFactory.createConnection(internalConnection);
		}
		catch(Exception e) {
			throw new JdbcException(e.getMessage());
		}
	}

	/**
	 * Builds a new Properties whose keys have every space removed and are lower-cased, so Proxy
	 * Server becomes proxyserver; values are copied as they are and the input is left unchanged.
	 * Every key must be a String, or the cast throws. If two keys normalise to the same name, the
	 * one the iteration visits last wins.
	 */
	private static Properties normaliseNames(Properties info) {
		Properties lcInfo = new Properties();
		for(Iterator it = info.keySet().iterator(); it.hasNext();) {
			String key = (String)it.next();
			lcInfo.put(key.replace(" ", "").toLowerCase(), info.get(key));
		}
		return lcInfo;
	}

	public int getMajorVersion()  {	return 0; }
	
	public int getMinorVersion()  {	return 0; }
	
	/**
	 * Reports every known property, plus any extra names found in the URL, with the value each
	 * would take: the URL value if there is one, else the caller's info value, else the built-in
	 * default.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		// A null info is treated as empty, so only URL values and defaults are reported.
		if(info == null)
			info = new Properties();
		// The names of info are normalised as in connect, the form every lookup below uses.
		info = normaliseNames(info);
		
		String connectionString = "";
		if (url.toLowerCase().startsWith(RSSBUS_URL_PREFIX) && url.length() > RSSBUS_URL_PREFIX.length()) 
			connectionString = url.substring(RSSBUS_URL_PREFIX.length() + 1);
    else if (url.toLowerCase().startsWith(SUGARCRM_URL_PREFIX) && url.length() > SUGARCRM_URL_PREFIX.length()) 
    	connectionString = url.substring(SUGARCRM_URL_PREFIX.length() + 1);
    else if (url.toLowerCase().startsWith(CDATA_URL_PREFIX) && url.length() > CDATA_URL_PREFIX.length()) 
    	connectionString = url.substring(CDATA_URL_PREFIX.length() + 1);
			
		Hashtable parsedProps = new Hashtable();
		// Unlike acceptsURL, this test is case-sensitive, so the URL is parsed only when it begins
		// with a prefix in exactly its lower-case form; otherwise parsedProps stays empty.
		if( url != null && (url.startsWith(SUGARCRM_URL_PREFIX) || url.startsWith(RSSBUS_URL_PREFIX) || url.startsWith(CDATA_URL_PREFIX))) {
			try {
				parsedProps = UrlParser.parse(connectionString);
			} catch (Exception e) {
				throw new JdbcException(e.getMessage());
			}
		}
		
		// Names lose their spaces and values are trimmed, as in connect; names are also lower-cased, the form every lookup below uses.
		Hashtable lcaseParsedProps = new Hashtable();
        for(Enumeration e = parsedProps.keys(); e.hasMoreElements();) {
            String propName = ((String)e.nextElement());
            String propValue = ((String)parsedProps.get(propName)).trim();
            lcaseParsedProps.put( propName.replace(" ", "").toLowerCase(), propValue );
        }
	//Add in any attributes missed
		 String propName = "AuthSettingsLocation";
	    	String defaultPropValue = info.getProperty("authsettingslocation", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "AutoCache";
	    	defaultPropValue = info.getProperty("autocache", "false");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "CacheConnection";
	    	defaultPropValue = info.getProperty("cacheconnection", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "CacheDriver";
	    	defaultPropValue = info.getProperty("cachedriver", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "CacheLocation";
	    	defaultPropValue = info.getProperty("cachelocation", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "CacheMetadata";
	    	defaultPropValue = info.getProperty("cachemetadata", "false");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "FirewallPassword";
	    	defaultPropValue = info.getProperty("firewallpassword", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "FirewallPort";
	    	defaultPropValue = info.getProperty("firewallport", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "FirewallServer";
	    	defaultPropValue = info.getProperty("firewallserver", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 // FirewallType falls back to NONE when neither the URL nor info names it, the same
		 // default connect uses.
		 propName = "FirewallType";
	    	defaultPropValue = info.getProperty("firewalltype", "NONE");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "FirewallUser";
	    	defaultPropValue = info.getProperty("firewalluser", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "Location";
	    	defaultPropValue = info.getProperty("location", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "Logfile";
	    	defaultPropValue = info.getProperty("logfile", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "MaxLogFileSize";
	    	defaultPropValue = info.getProperty("maxlogfilesize", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "OAuthClientId";
	    	defaultPropValue = info.getProperty("oauthclientid", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "OAuthClientSecret";
	    	defaultPropValue = info.getProperty("oauthclientsecret", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "Offline";
	    	defaultPropValue = info.getProperty("offline", "false");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "Other";
	    	defaultPropValue = info.getProperty("other", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "Password";
	    	defaultPropValue = info.getProperty("password", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "ProxyAuthScheme";
	    	defaultPropValue = info.getProperty("proxyauthscheme", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 // ProxyAutoDetect is the only default written as True, with a capital letter, matching
		 // connect.
		 propName = "ProxyAutoDetect";
	    	defaultPropValue = info.getProperty("proxyautodetect", "True");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "ProxyPassword";
	    	defaultPropValue = info.getProperty("proxypassword", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "ProxyPort";
	    	defaultPropValue = info.getProperty("proxyport", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "ProxyServer";
	    	defaultPropValue = info.getProperty("proxyserver", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "ProxySSLType";
	    	defaultPropValue = info.getProperty("proxyssltype", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "ProxyUser";
	    	defaultPropValue = info.getProperty("proxyuser", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "PseudoColumns";
	    	defaultPropValue = info.getProperty("pseudocolumns", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "QueryCache";
	    	defaultPropValue = info.getProperty("querycache", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "Readonly";
	    	defaultPropValue = info.getProperty("readonly", "false");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "RTK";
	    	defaultPropValue = info.getProperty("rtk", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "SSLCert";
	    	defaultPropValue = info.getProperty("sslcert", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "Tables";
	    	defaultPropValue = info.getProperty("tables", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 // Timeout falls back to 60 and Verbosity, below, to 1, as in connect.
		 propName = "Timeout";
	    	defaultPropValue = info.getProperty("timeout", "60");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "URL";
	    	defaultPropValue = info.getProperty("url", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "User";
	    	defaultPropValue = info.getProperty("user", "");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
		 propName = "Verbosity";
	    	defaultPropValue = info.getProperty("verbosity", "1");
	    	if( !lcaseParsedProps.containsKey( propName.toLowerCase() ) ) {
			lcaseParsedProps.put( propName.toLowerCase(), defaultPropValue );
	    	}
	    	// Keys are collected and sorted so that properties are listed alphabetically by
	    	// lower-case name, for example autocache before cacheconnection.
	    	List sortedkeys = new ArrayList();
        for(Enumeration e = lcaseParsedProps.keys(); e.hasMoreElements();)
            sortedkeys.add(((String)e.nextElement()).toLowerCase());
        Collections.sort(sortedkeys);
        List propInfo = new ArrayList();
        for(int i=0; i < sortedkeys.size(); i++) {
        String propertyName = (String)sortedkeys.get(i);
            String currentProp = (String)lcaseParsedProps.get(propertyName);
            // user and password get a trailing space added to the name they are reported under.
            // Every key, these two included, is then added, because the add follows the whole
            // if-else chain.
            if( propertyName.equalsIgnoreCase("user") )
            	propertyName=propertyName + " ";
            else if(propertyName.equalsIgnoreCase("password") )
				propertyName=propertyName + " ";
				propInfo.add(toPropertyInfo( propertyName, currentProp) );
         }
	
		// Passing a zero-length array lets toArray allocate a DriverPropertyInfo array of exactly
		// the right length.
		return (DriverPropertyInfo[])propInfo.toArray(new DriverPropertyInfo[0]);
	}

	/**
	 * The name and value are set here; the other DriverPropertyInfo fields keep their default
	 * values.
	 */
	private DriverPropertyInfo toPropertyInfo(String key, String defaultValue) {
		DriverPropertyInfo dpi = new DriverPropertyInfo(key, null);
		dpi.value = defaultValue;
		return dpi;
	}
	
	public boolean jdbcCompliant() {return false;}

	/**
	 * Throws instead of returning a logger, so callers of getParentLogger must handle
	 * SQLFeatureNotSupportedException.
	 */
	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
