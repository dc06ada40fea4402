package QuateMex;

/**
 * A forward-only source of rows, read by a streaming RecordSet.
 */
interface RecordCursor
{
  boolean moveNext() throws Exception;

  void close() throws Exception;
}
