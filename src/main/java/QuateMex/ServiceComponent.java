package QuateMex;

/**
 * Marks a component of a service.
 */
interface ServiceComponent
{
}
