/*
 * Wraps a JDBC ResultSet so a streaming RecordSet can pull its rows. moveNext advances the cursor,
 * the getters read the current row, and close closes the result set. SQLExceptions pass through
 * unchanged.
 */
package QuateMex;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A RecordCursor over a JDBC ResultSet; columns are numbered from 1.
 */
class ResultSetAdapter implements RecordCursor
{
  private final ResultSet resultSet;

  public ResultSetAdapter(ResultSet resultSet)
  {
    this.resultSet = resultSet;
  }

  public boolean moveNext() throws SQLException
  {
    return resultSet.next();
  }

  public void close() throws SQLException
  {
    resultSet.close();
  }

  public Object getObject(int column) throws SQLException
  {
    return resultSet.getObject(column);
  }

  public String getString(int column) throws SQLException
  {
    return resultSet.getString(column);
  }
}
