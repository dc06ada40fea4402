package QuateMex;

/**
 * Receives text output, then the end of the output.
 */
interface OutputHandler
{
    void write(int channel, String text);

    void endOutput();
}
