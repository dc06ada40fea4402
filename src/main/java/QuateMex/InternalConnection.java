package QuateMex;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The driver's own state of a connection: its properties (names are case-insensitive), the URL it
 * was opened with, and whether it is idle (no statement made on it yet). Operations of the engine
 * run through execute.
 */
public class InternalConnection {
    public String url;
    public boolean idle = true;
    /** Who opened the connection, e.g. "JDBC Driver". */
    public final String host;
    private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public InternalConnection(String host) {
        this.host = host;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /** The properties, names case-insensitive. */
    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Loads SugarCrmConfig, whose static block registers the engine's provider and the operations.
     */
    public void load() throws ClassNotFoundException {
        Class.forName(SugarCrmConfig.class.getName());
    }

    /**
     * Writes msg to the Logfile when the Verbosity (default 1) is at least level.
     */
    public void log(String msg, int level) {
        String file = getProperty("Logfile");
        int verbosity;
        try {
            verbosity = Integer.parseInt(getProperty("Verbosity").trim());
        } catch (RuntimeException e) {
            verbosity = 1;
        }
        if (file != null && !file.isEmpty() && verbosity >= level) {
            FileLogger.forFile(file).log(level, msg);
        }
    }

    /**
     * Runs an operation of the engine (TESTCONNECTION, EXECUTEOPERATION, LISTCOLUMNS, LISTTABLES)
     * with its inputs and the _query entries, and returns the rows it gives.
     */
    public List<ValueAccessor> execute(String operation, Map<String, String> inputs, Map<String, String> query) throws SQLException {
        try {
            return ProviderRegistry.get().execute(this, operation, inputs, query);
        } catch (FunctionException e) {
            throw new JdbcException(e);
        }
    }
}
