package QuateMex;

/**
 * Marks the classes the engine runs as operations.
 */
public interface MetadataProvider
{
}
