package QuateMex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Makes the driver's connections and statements. The statement factories are what the
 * connection calls once its licence check has passed.
 */
public class ObjectFactory {
    public static Connection createConnection(InternalConnection internalConnection) {
        return new cdata.jdbc.sugarcrm.SugarCRMConnection(internalConnection);
    }

    public static Statement createStatement(BaseConnection connection) throws SQLException {
        return new BaseStatement(connection, null);
    }

    public static PreparedStatement prepareStatement(String sql, BaseConnection connection) throws SQLException {
        return new BaseStatement(connection, sql);
    }

    /**
     * A prepared statement seen as a CallableStatement: there are no stored procedures, so the
     * methods CallableStatement adds (OUT parameters, named parameters) are not supported.
     */
    public static CallableStatement prepareCall(String sql, BaseConnection connection) throws SQLException {
        BaseStatement statement = new BaseStatement(connection, sql);
        return (CallableStatement) Proxy.newProxyInstance(CallableStatement.class.getClassLoader(), new Class<?>[] {CallableStatement.class},
            (proxy, method, args) -> {
                if (method.getDeclaringClass() == CallableStatement.class) {
                    throw JdbcException.unsupported();
                }
                try {
                    return method.invoke(statement, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }
}
