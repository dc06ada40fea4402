package QuateMex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * A database connection that runs one prepared statement at a time: prepare, add the parameters in
 * order, then execute; a query's rows are read with next() and columns numbered from 0. Preparing
 * again closes the previous statement and its rows. A failed change is remembered, so that
 * DbUtil.close rolls the work back instead of committing it.
 */
class DbConnection
{
    final Connection connection;
    boolean failed;
    private PreparedStatement statement;
    private ResultSet rows;
    private final ArrayList<String> parameters = new ArrayList<>();

    DbConnection(Connection connection)
    {
        this.connection = connection;
    }

    public void prepare(String sql) throws SQLException
    {
        closeStatement();
        parameters.clear();
        statement = connection.prepareStatement(sql);
    }

    public void addParameter(String value)
    {
        parameters.add(value);
    }

    public void executeQuery() throws SQLException
    {
        rows = bind().executeQuery();
    }

    public void executeUpdate() throws SQLException
    {
        try
        {
            bind().executeUpdate();
        }
        catch (SQLException e)
        {
            failed = true;
            throw e;
        }
    }

    /** Runs a statement without parameters or rows beside the prepared one (for DbUtil). */
    void run(String sql) throws SQLException
    {
        try (Statement s = connection.createStatement())
        {
            s.executeUpdate(sql);
        }
        catch (SQLException e)
        {
            failed = true;
            throw e;
        }
    }

    public boolean next() throws SQLException
    {
        return rows.next();
    }

    public int getColumnCount() throws SQLException
    {
        return rows.getMetaData().getColumnCount();
    }

    public String getColumnName(int index) throws SQLException
    {
        return rows.getMetaData().getColumnName(index + 1);
    }

    public String getString(int index) throws SQLException
    {
        return rows.getString(index + 1);
    }

    /** Sets the parameters added since the last execution, then forgets them. */
    private PreparedStatement bind() throws SQLException
    {
        try
        {
            for (int i = 0; i < parameters.size(); i++)
                statement.setString(i + 1, parameters.get(i));
            return statement;
        }
        finally
        {
            parameters.clear();
        }
    }

    void closeStatement() throws SQLException
    {
        rows = null;
        if (statement != null)
            statement.close();
        statement = null;
    }
}
