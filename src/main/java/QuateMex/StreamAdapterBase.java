package QuateMex;

import java.io.Flushable;
import java.io.IOException;

/**
 * Joins an owner object to an output. Each change of state first flushes the output, when it can
 * be flushed.
 */
abstract class StreamAdapterBase
{
    protected final Object owner;
    protected final Object output;
    protected int state = -1;

    StreamAdapterBase(Object owner, Object output)
    {
        this.owner = owner;
        this.output = output;
    }

    void setState(int state) throws CodecException
    {
        if (output instanceof Flushable)
        {
            try
            {
                ((Flushable) output).flush();
            }
            catch (IOException e)
            {
                throw new CodecException("Cannot flush the output: " + e.getMessage(), e);
            }
        }
        this.state = state;
    }
}
