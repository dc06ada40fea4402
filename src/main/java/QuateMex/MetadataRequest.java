/*
 * Adds nothing to SugarMetadataProvider. OperationContext can run it with its rows streamed to a
 * callback.
 */
package QuateMex;

public class MetadataRequest extends SugarMetadataProvider
{
}
