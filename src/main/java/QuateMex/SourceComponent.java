/*
 * Empty marker interface that declares no methods for implementers.
 */
package QuateMex;

public interface SourceComponent
{
}
