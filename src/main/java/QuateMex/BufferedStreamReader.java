/*
 * Bytes are handed out from one current frame at a time, and fill() replaces it when it is used
 * up, either by reading the input directly or by taking the next frame from a queue that
 * readAhead() fills on its own thread. A zero-length END array marks the end of the stream. A read
 * error on the thread is kept in failure and followed by END, so the consumer rethrows it. After
 * shutdown(), reads end once the current frame is used up.
 */
package QuateMex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reads an input stream in frames of frameSize bytes. With needsThreads a thread of the given
 * priority reads ahead; otherwise each frame is read when it is needed.
 */
class BufferedStreamReader extends InputStream
{
    /**
     * Compared by identity: readFrame returns this exact array at end of stream, while a read of 0
     * bytes gives a distinct empty copy and fill() simply reads again.
     */
    private static final byte[] END = new byte[0];
    protected final InputStream input;
    protected final ReaderHost host;
    private final int frameSize;
    private final Thread thread;
    private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private volatile IOException failure;
    private volatile boolean shut;
    private byte[] frame = new byte[0];
    private int pos;

    BufferedStreamReader(InputStream input, ReaderHost host, int priority, int frameSize, boolean needsThreads)
    {
        this.input = input;
        this.host = host;
        // A frameSize below 1 is raised to 1, so each read asks for at least one byte.
        this.frameSize = Math.max(1, frameSize);
        if (needsThreads)
        {
            thread = new Thread(this::readAhead, "BufferedStreamReader");
            thread.setDaemon(true);
            // The priority is clamped into the range Thread accepts, e.g. 20 becomes 10.
            thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
            thread.start();
        }
        else
            thread = null;
    }

    private byte[] readFrame() throws IOException
    {
        byte[] b = new byte[frameSize];
        int n = input.read(b);
        // A short read gives a frame holding only the bytes actually read.
        return n < 0 ? END : Arrays.copyOf(b, n);
    }

    private void readAhead()
    {
        byte[] f;
        try
        {
            do
            {
                f = readFrame();
                frames.add(f);
            }
            while (f != END && !shut);
        }
        catch (IOException e)
        {
            failure = e;
            frames.add(END);
        }
    }

    // Moves to the next frame when the current one is used up; false at the end of the stream.
    private boolean fill() throws IOException
    {
        while (pos >= frame.length)
        {
            if (frame == END || shut)
                return false;
            try
            {
                frame = thread != null ? frames.take() : readFrame();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while waiting for data.");
            }
            pos = 0;
            if (frame == END && failure != null)
                throw failure;
        }
        return true;
    }

    @Override
    public int read() throws IOException
    {
        return fill() ? frame[pos++] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        Objects.checkFromIndexSize(off, len, b.length);
        if (len == 0)
            return 0;
        if (!fill())
            return -1;
        // At most what remains of the current frame is copied, so one call never spans two frames.
        int n = Math.min(len, frame.length - pos);
        System.arraycopy(frame, pos, b, off, n);
        pos += n;
        return n;
    }

    /**
     * Stops reading and closes the input; later reads give the end of the stream.
     */
    void shutdown() throws IOException
    {
        shut = true;
        input.close();
    }

    @Override
    public void close() throws IOException
    {
        shutdown();
    }
}
