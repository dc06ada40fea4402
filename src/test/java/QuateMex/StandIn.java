package QuateMex;

import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: starts the SugarCRM stand-in (stubs/SugarCrmServer.java, default package, loaded by
 * reflection) once per JVM on a free 127.0.0.1 port and gives the driver URL that reaches it.
 */
public final class StandIn {
    private static String base;

    private StandIn() {
    }

    /** The stand-in's address, http://127.0.0.1:PORT; starts it on first use. */
    public static synchronized String base() {
        if (base == null) {
            try {
                HttpServer server = (HttpServer) Class.forName("SugarCrmServer").getMethod("start", int.class).invoke(null, 0);
                base = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot start the SugarCRM stand-in", e);
            }
        }
        return base;
    }

    /** jdbc:sugarcrm:URL=http://127.0.0.1:PORT;User=admin;Password=admin */
    public static String url() {
        return "jdbc:sugarcrm:URL=" + base() + ";User=admin;Password=admin";
    }
}
