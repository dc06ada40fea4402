package QuateMex;

/**
 * Lists the columns of the table named by the "query:table" param (see OperationContext.collect).
 */
public class ColumnLister extends SugarTableMetadata
{
}
