package QuateMex;

/**
 * Declares no members; combines the source and metadata component contracts.
 */
public interface SugarMetadataSource extends SourceComponent, MetadataComponent
{
}
