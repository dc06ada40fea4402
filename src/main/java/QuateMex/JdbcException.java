package QuateMex;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * An error the driver reports to its JDBC caller.
 */
public class JdbcException extends SQLException {
    public JdbcException(String message) {
        super(message);
    }

    /** An error of the engine, with the same message. */
    public JdbcException(FunctionException cause) {
        super(cause.getMessage(), cause);
    }

    /** For a JDBC method the driver does not support. */
    static SQLFeatureNotSupportedException unsupported() {
        return new SQLFeatureNotSupportedException("This operation is not supported by the driver.");
    }
}
