package QuateMex;

/**
 * Receives, one by one, the rows of an operation run for it (OperationContext.execute).
 */
public interface ItemCallback
{
  void loadColumnMetadata(DataItem row) throws FunctionException;
}
