package QuateMex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.net.ssl.SSLSocket;

/**
 * One connection over a socket. consume() reads a stream to its end and reports what happens
 * through the on* hooks; the received bytes are also kept for collectText().
 */
abstract class ConnectionBase
{
    protected final Object host;
    protected final Socket socket;
    protected final Object parentListener;
    /** True when the socket speaks TLS. */
    protected boolean tlsEnabled;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    ConnectionBase(Object host, Socket socket, Object parentListener)
    {
        this.host = host;
        this.socket = socket;
        this.parentListener = parentListener;
        this.tlsEnabled = socket instanceof SSLSocket;
    }

    public abstract void setClosed(boolean closed);

    public abstract boolean isClosed();

    public abstract void onError(int code, String message);

    public abstract void onClose();

    public abstract void onData(byte[] data, boolean last);

    public abstract void onWarning(int code, String message);

    public abstract void onStatus(int code, String message);

    public abstract void onSecureData(byte[] buffer, String certHash, String certSubject, String certIssuer, boolean[] certPath);

    public abstract void onNotice(String message);

    /**
     * Hands each chunk read to onData, flagged last when nothing more is waiting, until the end of
     * the stream; a read error goes to onError. Then the connection is closed.
     */
    void consume(InputStream is)
    {
        byte[] buffer = new byte[8192];
        try
        {
            int n;
            while ((n = is.read(buffer)) != -1)
            {
                byte[] chunk = Arrays.copyOf(buffer, n);
                synchronized (received)
                {
                    received.write(chunk, 0, n);
                }
                onData(chunk, is.available() == 0);
            }
        }
        catch (IOException e)
        {
            onError(1, e.getMessage());
        }
        setClosed(true);
        onClose();
    }

    /**
     * The text (UTF-8) received since the last call.
     */
    String collectText()
    {
        synchronized (received)
        {
            String text = new String(received.toByteArray(), StandardCharsets.UTF_8);
            received.reset();
            return text;
        }
    }
}
