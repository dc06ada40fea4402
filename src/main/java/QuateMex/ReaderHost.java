package QuateMex;

/**
 * Keeps the readers that register with it.
 */
interface ReaderHost
{
    void attach(BufferedStreamReader reader);
}
