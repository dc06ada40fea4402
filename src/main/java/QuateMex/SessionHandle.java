package QuateMex;

/**
 * A session opened by a SessionOpener.
 */
interface SessionHandle
{
}
