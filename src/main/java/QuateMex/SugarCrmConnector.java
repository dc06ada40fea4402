/*
 * Talks to a Sugar CRM REST service and streams its JSON replies into output rows. executeRequest
 * sends GET, POST, PUT or DELETE with an oauth-token header. It takes the token from the authtoken
 * input or from authenticate, which logs in with a password grant. authenticate reuses tokens kept
 * either in an OAuthSettings.txt file guarded by a lock file or in a static in-memory cache, all
 * under the static tokenLock. Failed calls become FunctionExceptions through throwServerError.
 * parseResponse resets the instance's parse fields and then acts as the parser's listener, so
 * pushElement, appendText and popElement share those fields and must handle one response at a
 * time.
 */
package QuateMex;

import java.util.ArrayList;
import java.util.Hashtable;

public class SugarCrmConnector implements ParserEventListener {

	/**
	 * Static XML fragments that describe the namespace and the accepted inputs; they hold text
	 * only, and no method in this class reads them.
	 */
	public static String namespaceDecl = "<ns prefix='sc' name='http://www.vendor.example/ns?AdWordsOps/v1/' />";

	// Connection/User Inputs
	public static String userInputsXml = "<input name=user            desc='The Sugar CRM User.' required='true' />" +
            "<input name=password        desc='The password for the Sugar CRM User.' required='true' />" +
            "<input name=clientid        desc='The consumer key if using OAuth Authentication.' />" +
            "<input name=clientsecret    desc='The consumer secret if using OAuth Authentication.' />";

	// Module Input
	public static String moduleInputXml = "<input name=module          desc='The module (table) to get data for.' />";
    /**
     * Must stay declared above connectionInputsXml, whose initializer reads it by simple name;
     * Java rejects such a forward reference in a static field initializer.
     */
    public static String extraInputs = "";

	/**
	 * Joined once at class load from the user inputs, extraInputs, the timeout and the firewall,
	 * proxy, log file and certificate inputs, in that order.
	 */
	public static String connectionInputsXml = userInputsXml
            + extraInputs
			+ "<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />"+

			// Firewall Inputs
			"<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />" +
			"<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />" +
			"<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />" +
			"<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />" +
			"<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>" +


				// Proxy Inputs
			"<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />" +
			"<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" +
			"<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />" +
			"<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />" +
			"<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />" +
			"<input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />" +
			"<input name='proxy_authtoken'   desc='The proxy authentication token.' />" +
			"<input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>" +

			"<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/>" +
			"<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>";

	public static String apiVersion = "v10";
	/**
	 * The {0} placeholder is filled with the url input by StringUtil.format, and authenticate
	 * appends /oauth2/token, so a url input U becomes U/rest/v10/oauth2/token.
	 */
	public static String restBaseUrlTemplate = "{0}/rest/" + apiVersion;

	public static String productName = "ConnectorSuite";
	/**
	 * Uses the "authtoken" input when it is set, otherwise authenticates. postData is sent for
	 * POST, PUT and DELETE and is ignored for GET. Returns the raw response text.
	 */
	public String executeRequest(ConnectorContext connection, String url, String postData, String httpMethod) throws FunctionException{

		// This requester is given the full input set, user and password included, unlike the copy
		// built in authenticate.
		HttpRequester http = new HttpRequester(connection.getInputs());

		// Only a null authtoken input triggers a login; any other value, even an empty one, goes
		// to the check below as is.
		String accessToken = connection.getInput("authtoken");
		if (accessToken == null)
			accessToken = authenticate(connection);

		if (StringUtil.isNullOrEmpty(accessToken))
			throw new FunctionException("Sugar CRM Error", "Failed to retrieve an access token from Sugar CRM.");

		// The token is sent in the oauth-token header, not in the url or the body.
		http.setHeader("oauth-token", accessToken);
		String response = "";
		try
		{
			// Upper-casing accepts the method in any case, so delete is sent as DELETE; any other
			// method raises a FunctionException inside this try, and the catch below handles it
			// like a failed request.
			String method = httpMethod.toUpperCase();
			if (method.equals("GET")) {
				http.get(url);
			}
			else if (method.equals("POST")){
				// Each branch that sends a body logs it at level 3 first; logMessage writes only
				// when a logfile input is set.
				http.setPostData(postData);
				logMessage(connection, "Request: " + postData, 3);
				http.post(url);
			}
			else if (method.equals("PUT")){
				http.setPostData(postData);
				logMessage(connection, "Request: " + postData, 3);
				http.put(url);
			}
			else if (method.equals("DELETE")){
				http.setPostData(postData);
				logMessage(connection, "Request: " + postData, 3);
				http.delete(url);
			}
			else
				throw new FunctionException("Sugar CRM Error", "Invalid HTTP method: [" + method + "].");
		}
		catch (FunctionException ex)
		{
			// On failure, the error body and status line are read back from the requester; if that
			// read also fails, both messages are combined into one exception.
			String errorBody = "";
			String statusLine = "500 - Unknown";

			try
			{
				errorBody = http.getResponseText();
				statusLine = http.getStatusLine();
				logMessage(connection, "Error Response: " + errorBody, 3);
			}
			catch (FunctionException ex2) {
				throw new FunctionException("Sugar CRM Error", ex.getMessage() + " " + ex2.getMessage());
			}
			// String.equals is an exact match, so a content type such as application/json with a
			// charset parameter also takes the version-error branch, while a null content type
			// goes on to throwServerError.
			if (http.getContentType() != null && !http.getContentType().equals("application/json"))
				throw new FunctionException("Sugar CRM Error", "Invalid JSON response. Please check that your SugarCRM version is 7.0 or later.");
			else
				throwServerError(errorBody, statusLine);
		}
		finally
		{
			// Runs on both success and failure, before the content-type check and the read of the
			// response text below.
			if (!http.isKeepAlive())
				http.disconnect();
		}
		// The same exact content-type test is applied to a successful reply before its text is
		// returned.
		if (http.getContentType() != null && !http.getContentType().equals("application/json"))
			throw new FunctionException("Sugar CRM Error", "Invalid JSON response. Please check that your SugarCRM version is 7.0 or later.");
		response = http.getResponseText();

		return response;
	}

	public void throwServerError(String errResponse, String statusLine) throws FunctionException
	{
		// Always ends by throwing. The body is parsed into a DOM so that its paths can be queried,
		// and a body that cannot be parsed is reported as the status line and raw body in
		// brackets.
		JsonXPathParser parser = new JsonXPathParser();
		parser.setBuildDom(true);
		try
		{
			parser.parse(errResponse);
		}
		catch (Exception ex)
		{
			throw new FunctionException("SugarCRMException", "Server error: [" + statusLine + " " + errResponse + "]");
		}

		// Only when both error and error_message exist is the message shaped as code: message; for
		// example {"error":"invalid_grant","error_message":"bad"} gives Server error:
		// invalid_grant: bad.
		if (parser.hasXPath("/json/error/") && parser.hasXPath("/json/error_message/"))
		{
			parser.setXPath("/json/error/");
			String code = parser.getXText();
			parser.setXPath("/json/error_message/");
			String message = parser.getXText();

			// The invalid-token phrase is searched for in the whole lower-cased raw body, not just
			// in error_message.
			String lowerMessage = errResponse.toLowerCase();
			if(lowerMessage.contains("the access token provided is invalid")) {
				throw new FunctionException("SugarCRMException", "Invalid token error: Please try setting the AuthSettings property to avoid this error. Message details: " + code + ": " + message);
			}
			throw new FunctionException("SugarCRMException", "Server error: " + code + ": " + message);
		}
		throw new FunctionException("SugarCRMException", "Server error: [" + statusLine + " " + errResponse + "]");
	}

	public void parseResponse(String response, ConnectorContext xs) throws FunctionException
	{
		// An empty reply is rejected before any parse state is touched.
		if(StringUtil.isNullOrEmpty(response))
		{
			throw new FunctionException("Sugar CRM Error", "There was a problem getting the response from Sugar CRM.  Response is null or empty.");
		}

		try
		{
			//Parse JSON response and push results to the output context, from a clean parse state
			resultSink = xs;
			characters.setLength(0);
			fieldsBuffer.setLength(0);
			nextOffset = "";
			jsonPath = "/";
			currentRecordName = "";
			// depth starts at -1, so pushing the root brings it to 0; top-level members sit at 1,
			// array entries at 2 and record fields at 3, the levels that popElement tests.
			depth = -1;
			pendingError = null;
			// Clearing every flag stops a second parse on the same instance from inheriting the
			// record or offset state of the first.
			recordsComplete = offsetKnown = inRecordsArray = recordEmitted = pendingRow = false;
			JsonXPathParser parser = new JsonXPathParser();
			// No DOM is built; the reply is consumed only through this object's pushElement,
			// appendText and popElement callbacks.
			parser.setBuildDom(false);
			parser.setListener(this);
			parser.parse(response);
			//If an error was encountered while streaming, throw it here
			if (pendingError != null)
				throw pendingError;

		} catch(FunctionException ex) {
			// Any FunctionException, whether from parsing or stored by a callback, is raised again
			// under the SugarCRMCoreException code with only its message kept.
			throw new FunctionException("SugarCRMCoreException", ex.getMessage());
		}
	}

	public String authenticate(ConnectorContext connection) throws FunctionException
	{
		// The copy given to HttpRequester has user and password cleared; the credentials go only
		// in the JSON body built below.
		ValueAccessor cloned = connection.createInputs();
		StringUtil.copyInputs(connection.getInputs(), cloned, false);
		cloned.setValue("password", null);
		cloned.setValue("user", null);
		HttpRequester http = new HttpRequester(cloned);

		String response = "";
		String user = connection.getInput("user");
		String passw = connection.getInput("password");
		// clientid falls back to sugar when the input is absent, so the empty check below can fail
		// on it only when the input is explicitly empty.
		String clientid = connection.getInput("clientid") == null ? "sugar" : connection.getInput("clientid");
		String clientsecret = connection.getInput("clientsecret");
		String url = connection.getInput("url");

		String oauthLocation = connection.getInput("oauthsettingslocation");
		String logFileName = connection.getInput("logfile");

		if (StringUtil.isNullOrEmpty(user) || StringUtil.isNullOrEmpty(passw) || StringUtil.isNullOrEmpty(clientid)) {
			throw new FunctionException("SugarCRMCoreException", "User and Password must be set to connect to Sugar CRM.");
		}

		if(StringUtil.isNullOrEmpty(url)) {
			throw new FunctionException("SugarCRMCoreException", "The URL must be set for all requests to Sugar CRM");
		}

		// Locks a static object, so lookup, login and storing run one at a time across every
		// instance in the JVM. A second caller with the same credentials then finds the first
		// caller's token instead of logging in again. The nested storeSharedToken and
		// removeSharedToken take the same lock again, which Java monitors allow.
		synchronized(tokenLock){
			// The cache key joins user, password, clientid and clientsecret as strings; a null
			// clientsecret adds the text null, so u, p, sugar and null give upsugarnull.
			String savedToken = readSharedToken(user + passw + clientid + clientsecret, oauthLocation, logFileName);
			if (!StringUtil.isNullOrEmpty(savedToken))
				return savedToken;

			// Password-grant body in which every value is JSON-escaped and a null clientsecret is
			// sent as an empty string.
			String body = "{\r\n" +
					StringUtil.format("\"grant_type\":\"password\",\r\n" +
							"\"client_id\":\"{0}\",\r\n" +
							"\"client_secret\":\"{1}\",\r\n" +
							"\"username\":\"{2}\",\r\n" +
							"\"password\":\"{3}\",\r\n" +
							"\"platform\":\"base\"\r\n",
							new String[] {StringUtil.jsonEscape(clientid, false), StringUtil.jsonEscape(StringUtil.defaultIfNull(clientsecret, ""), false),
									StringUtil.jsonEscape(user, false), StringUtil.jsonEscape(passw, false)}) + "}";
			http.setPostData(body);
			http.setContentType("application/json");
			http.setRawPost(true);
			try{
				http.post(StringUtil.format(restBaseUrlTemplate + "/oauth2/token", new String[] {url}));
				response = http.getResponseText();

				// The reply is mapped by JsonRowParser into one column, access_token, taken from
				// /json/access_token; the first row's value replaces response, so from here on
				// response holds only the token.
				JsonRowParser jParser = new JsonRowParser(connection);

				Hashtable fields = new Hashtable();
				fields.put("/json/access_token", "access_token");
				ArrayList rowPaths = new ArrayList();

				jParser.setMappings(fields, rowPaths, true);

				jParser.parseRows(response);
				response = ((ValueAccessor) jParser.getRows().get(0)).getValue("access_token");
			}
			catch (FunctionException ex) {
				String errorBody = "";
				String statusLine = "500 - Unknown";

				try
				{
					errorBody = http.getResponseText();
					statusLine = http.getStatusLine();
					logMessage(connection, "Error Response: " + errorBody, 3);
				}
				catch (FunctionException ex2) {
					throw new FunctionException("Sugar CRM Error", ex.getMessage() + " " + ex2.getMessage());
				}
				// A 404 status is reported as a version problem before the body is inspected.
				if(statusLine != null && statusLine.contains("404")){
					throw new FunctionException("SugarCRMCoreException", "Failed to authenticate with Sugar CRM: 404 Not Found - Please check that your SugarCRM version is 7.0 or later.");
				}
				// Always throws, so the storing below runs only after a successful login. The body is
				// parsed as it came, and the error it gives is reported as a failed login.
				try { throwServerError(errorBody, statusLine); }
				catch (FunctionException se) { throw new FunctionException(se.getCode(), "Failed to authenticate with Sugar CRM. " + se.getMessage()); }
			}
			finally {
				if (!http.isKeepAlive())
					http.disconnect();
			}
			// A fresh token is saved with the current time, as token|time, to OAuthSettings.txt
			// under oauthLocation when that input is set, and otherwise in the in-memory cache;
			// readSharedToken reads the same format back.
			if (!StringUtil.isNullOrEmpty(oauthLocation))
				StringUtil.writeFile(connection, response + "|" + DateValue.now(), StringUtil.combinePath(oauthLocation, "OAuthSettings.txt"), false);
			else
				storeSharedToken(user + passw + clientid + clientsecret, response);
		}
		return response;
	}
	/**
	 * Static, so every instance shares it; keys are the credential strings built in authenticate
	 * and values are token|time.
	 */
	private static Hashtable sharedTokenCache = new Hashtable();
	/**
	 * Guards sharedTokenCache and the whole lookup-and-login sequence in authenticate.
	 */
	private static Object tokenLock = new Object();
	/**
	 * Returns a stored token that has not expired, or null, which makes authenticate log in; every
	 * failure is logged when a log file is set and becomes null instead of being thrown.
	 */
	private String readSharedToken(String tokenKey, String oauthLocation, String logFileName) throws FunctionException
	{
		String savedToken = null;
		DateValue now = DateValue.now();
		try {
			if (!StringUtil.isNullOrEmpty(oauthLocation))
			{

				{
					Object waitLock = new Object();
					String lockFilePath = "";

					int sleepTimeMax = 60000;
					long sleepStart = System.currentTimeMillis();
					String authSettingsPath;
					try {
						authSettingsPath = StringUtil.combinePath(oauthLocation, "OAuthSettings.txt");
						// An empty path from createLockFile counts as the lock not being acquired;
						// the loop below retries every 50 ms until a path comes back.
						lockFilePath = StringUtil.createLockFile(null, authSettingsPath);
						sleepStart = System.currentTimeMillis();
						// A lock file last modified more than 60000 ms before this point is
						// deleted at once as left over.
						if(StringUtil.lastModified(authSettingsPath + ".lock") < sleepStart - sleepTimeMax) {
							StringUtil.deleteFile(authSettingsPath + ".lock");
						}
						while(lockFilePath.equals("")){
							StringUtil.waitOn(waitLock, 50, true);
							// After 60000 ms of waiting, a lock file modified since the wait began
							// restarts the timer; otherwise the file is deleted so the next
							// attempt can take it.
							if(System.currentTimeMillis() > sleepStart + sleepTimeMax){
								if(StringUtil.lastModified(authSettingsPath + ".lock") > sleepStart) {
									sleepStart = System.currentTimeMillis(); //set back when lockfile created
								}
								else {
									StringUtil.deleteFile(authSettingsPath + ".lock");
								}
							}
							lockFilePath = StringUtil.createLockFile(null, authSettingsPath);
						}
						String token = "";
						String date = "";

						// Any exception other than FunctionException raised while reading or
						// parsing leaves this inner try, still deletes the lock file in finally,
						// and is logged by the outer catch, which leaves null.
						String[] savedTokenInfo = StringUtil.split(StringUtil.readFile(authSettingsPath), false, "|");
						token = savedTokenInfo[0];
						date = savedTokenInfo[1];

						DateValue dateValue = DateValue.fromString(date);

						double minutesUntilExpiration = now.difference(dateValue, 2);
						// A stored age above 54 counts as expired; null then makes authenticate
						// log in and write the file again.
						if(minutesUntilExpiration > 54) // Saved tokens past this age are not reused
							savedToken = null;
						else
							savedToken = token;

					}
					catch (FunctionException ex2) {
						// Any FunctionException from the steps above is logged with the
						// does-not-exist message, whatever its cause, and leaves null.
						if (logFileName != null)
						{
							FileLogger.forFile(logFileName).log(3, "The path '" + StringUtil.combinePath(oauthLocation, "OAuthSettings.txt") + "' does not exist.");
						}

					}
					finally{
						// Deletes the lock file whether or not the read succeeded.
						StringUtil.deleteFile(lockFilePath);
					}
				}

			} else {
				// In-memory branch: an entry past the same age is removed, so later lookups skip
				// it.
				if(sharedTokenCache.containsKey(tokenKey)) {

					String[] savedTokenInfo = StringUtil.split(sharedTokenCache.get(tokenKey).toString(), false, "|");

					DateValue dateValue = DateValue.fromString(savedTokenInfo[1]);

					double minutesUntilExpiration = now.difference(dateValue, 2);
					if(minutesUntilExpiration > 54) {// Cached tokens past this age are dropped
						removeSharedToken(tokenKey);
						savedToken = null;
					}
					else {
						savedToken = savedTokenInfo[0];
					}
				}
			}
		}
		catch (Exception ex2) {
			if (logFileName != null)
			{
				FileLogger.forFile(logFileName).log(3, "Exception getting shared access token: " + StringUtil.exceptionMessage(ex2));
			}

		}
		return savedToken;
	}
	/**
	 * Stamps the token with the current time in the token|time form that the file also uses.
	 */
	private void storeSharedToken(String tokenKey, String token){
		synchronized(tokenLock){
			sharedTokenCache.put(tokenKey, token + "|"+ DateValue.now());
		}
	}
	private void removeSharedToken(String tokenKey){
		synchronized(tokenLock){
			sharedTokenCache.remove(tokenKey);
		}
	}

	/**
	 * Writes only when the logfile input is non-empty, looking the logger up by file name on each
	 * call.
	 */
	public void logMessage(ConnectorContext connection, String message, int logLevel) throws FunctionException
	{
		String logFileName = connection.getInput("logfile");
		if (!StringUtil.isNullOrEmpty(logFileName) )
		{
			FileLogger.forFile(logFileName).log(logLevel, message);
		}
	}

	// These variables help us keep track of the JSON parsing process.
	protected StringBuffer characters = new StringBuffer();
	/**
	 * The value of next_offset from the reply, kept unless it is -1; it is copied as rows@next
	 * onto each row finished after it was seen.
	 */
	private String nextOffset = "";
	/**
	 * Lower-cased path of open elements, each followed by a slash, such as /json/records/ inside
	 * the records array; array entries have empty names and add nothing.
	 */
	private String jsonPath = "/";
	/**
	 * Set when the records array closes; together with offsetKnown, it makes every callback return
	 * at once.
	 */
	private boolean recordsComplete = false;
	private boolean offsetKnown = false;
	/**
	 * True between the push and the pop of /json/records/ at depth 1.
	 */
	private boolean inRecordsArray = false;
	/**
	 * Whether the current array entry wrote any field; its end pushes a row only if this is set.
	 */
	private boolean recordEmitted = false;
	/**
	 * Name of the record field being read, empty between fields.
	 */
	private String currentRecordName = "";

	private ConnectorContext resultSink;
	/**
	 * Callbacks cannot throw, so an error is kept here and rethrown by parseResponse after
	 * parsing; a later error replaces an earlier one.
	 */
	private FunctionException pendingError;
	/**
	 * Comma-separated name/value pairs gathered from the fields nested inside the current record
	 * field.
	 */
	private StringBuilder fieldsBuffer = new StringBuilder();

	//Keep track of how deeply we are nested in the current xPath
	private int depth = -1;
	private int spareCounter = 0;


	/**
	 * Appends the name plus a slash, or cuts the path at the last occurrence of that segment; for
	 * example, popping records from /json/records/ finds records/ at index 6 and leaves /json/.
	 * Empty names leave the path unchanged, and a missing segment raises Updating XPath failed.
	 */
	private void updateXPath(String name, boolean remove) throws FunctionException
	{
		if (StringUtil.isNullOrEmpty(name))
			return;
		if (remove)
		{
			int index = jsonPath.lastIndexOf(name.toLowerCase() + "/");
			if (index < 0)
				throw new FunctionException("SugarCRMError", "Updating XPath failed.");
			jsonPath = jsonPath.substring(0, index);
		}
		else
			jsonPath = jsonPath + name.toLowerCase() + "/";
	}


	public void pushElement(String elementName)
	{
		//Once the records array is complete and an offset has been found
		//there is no need to parse any subsequent tokens
		if (recordsComplete && offsetKnown)
			return;

		// The path is extended before depth rises, so the root push gives depth 0 and the records
		// member depth 1, the level tested next.
		try {
			updateXPath(elementName, false);
			depth++;

			if (depth == 1 && jsonPath.equals("/json/records/")) {
				//We have reached the parent array for all records.
				inRecordsArray = true;
			}
			else if (inRecordsArray && currentRecordName.equals("")) {
				//This object is nested within the parent array
				currentRecordName = elementName;
			}
			else if (!currentRecordName.equals("")) {
				//We have reached a field nested within an already open object
				pendingRow = true;
			}
		}
		catch (FunctionException ex) {
			this.pendingError = ex;
		}
	}

	public void popElement(String elementName)
	{
		//Once the records array is complete and an offset has been found
		//there is no need to parse any subsequent tokens
		if (recordsComplete && offsetKnown)
			return;

		try {

			//This section looks for key fields in the JSON as it is traversed
			if (depth == 3 && currentRecordName.toLowerCase().equals(elementName.toLowerCase())) {
				//If we're at the end of a record field, write its value to the output
				//Nested field data gathered from the closing tokens of nested objects is written as an object
				String tempValue = characters.toString();
				recordEmitted = true;
				// Nested data takes priority over text: a field with nested values is written as
				// {pairs}, the bare text null becomes a real null, and otherwise the gathered text
				// is written, e.g. Acme for "Acme".
				if (fieldsBuffer.length() > 0)
					resultSink.setOutput(currentRecordName, "{" + fieldsBuffer.toString() + "}");
				else if (tempValue.equals("null"))
					resultSink.setOutput(currentRecordName, null);
				else
					resultSink.setOutput(currentRecordName, tempValue);
				// Cleared so that the next field at depth 3 can take the name.
				currentRecordName = "";
				fieldsBuffer.setLength(0);
			}
			else if (depth > 3 && characters.length() > 0) {
				// Each nested value is added as an escaped pair, so nested id 1 and name x build
				// "id": "1","name": "x", later written as one object.
				if (fieldsBuffer.length() > 0) {
					fieldsBuffer.append(",");
				}
				//If we're at the end of a nested field, gather any data into our comma-delimited list
				fieldsBuffer.append("\"" + StringUtil.jsonEscape(elementName, false) + "\": \"" + StringUtil.jsonEscape(characters.toString(), false) + "\"");
			}
			else if (depth == 2 && elementName.equals(""))
			{
				//If we reach the end of a record in the array, finish the record here
				if (!StringUtil.isNullOrEmpty(nextOffset))
					//Want to only set offset if its not null/empty
					resultSink.setOutput("rows@next", nextOffset);
				// When an array entry closes, rows@next is set first, and the row is pushed only
				// if a field was written, so empty entries produce no row.
				if (recordEmitted)
					resultSink.pushRow();
				recordEmitted = false;
				pendingRow = false;
			}
			else if (depth == 1 && jsonPath.equals("/json/next_offset/")) {
				// A value of -1 leaves nextOffset empty and rows get no rows@next, but offsetKnown
				// is still set, which allows the early exit.
				if (!characters.toString().equals("-1"))
					nextOffset = characters.toString();
				offsetKnown = true;
			}
			else if (depth == 1 && jsonPath.equals("/json/records/")) {
				//We have reached the end of the records array
				recordsComplete = true;
				inRecordsArray = false;
			}

			// Depth and path are unwound only after the checks above, because those checks test
			// the closing element's own depth and path.
			depth--;
			updateXPath(elementName, true);
		}
		catch (FunctionException ex) {
			this.pendingError = ex;
		}

		// Text is cleared after every named element, but not after an array entry, whose name is
		// empty.
		if (!elementName.equals(""))
			characters.setLength(0);
	}

	public void appendText(byte[] text)
	{
		//Once the records array is complete and an offset has been found
		//there is no need to parse any subsequent tokens
		if (recordsComplete && offsetKnown)
			return;
		try {
			// Each chunk is decoded as UTF-8, has any surrounding quotes stripped and is appended,
			// so text that arrives in pieces is joined until popElement clears it.
			String textString = StringUtil.bytesToString(text, "UTF-8");
			if (textString != null)
				characters.append(stripQuotes(textString));
		}
		catch (FunctionException ex) {
			this.pendingError = ex;
		}
	}

	private String stripQuotes(String inStr) {
		//If quotes wrap the sequence, strip the first and last character.
		if (inStr.startsWith("\"") && inStr.endsWith("\""))
			return inStr.substring(1, inStr.length() - 1);
		else
			return inStr;
	}

	private boolean pendingRow = false;

	/**
	 * The remaining listener callbacks do nothing; messages, errors and inputs reported through
	 * them are ignored.
	 */
	public void onMessage(int level, String message) {}

	public void onEvent(String localName, int eventID, String message) {}

	public void onTrace(int level, String message) {}

	public void onDiagnostic(int level, String message) {}

	public void onError(String errorCode, String errorMsg) {}

	public void onWarning(String warningCode) {}

	public void onAdapter(String adapterCode, boolean remove[]) {}

	public void onInput(String name, String path, String stringValue, String inputType, String mediaType, boolean isHeader) {}

	public void onCodedMessage(String errorCode, int level, String message) {}
}
