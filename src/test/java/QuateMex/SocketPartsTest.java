/*
 * Drives SocketConnection and ThreadedReader from in-memory streams. Recorder implements
 * SocketService and logs each callback as text, so the order of events can be compared as a list.
 * packets chains byte arrays into one stream.
 */
package QuateMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.net.ssl.SSLSocketFactory;
import org.junit.jupiter.api.Test;

class SocketPartsTest
{
    /**
     * Error, disconnect and data events log their details, while the others record only their key.
     */
    static class Recorder implements SocketService
    {
        final List<String> events = new ArrayList<>();

        public void fireError(Object key, int code, String message) { events.add("error " + key + " " + message); }
        public void fireDisconnected(String key) { events.add("closed " + key); }
        public void fireDataIn(Object key, byte[] data, boolean last) { events.add("data " + key + " " + Arrays.toString(data) + " " + last); }
        public void fireWarning(Object key, int code, String message) { events.add("warning " + key); }
        public void fireStatus(Object key, int code, String message) { events.add("status " + key); }
        public void fireSecureData(String key, byte[] b, String h, String s, String i, boolean[] p) { events.add("secure " + key); }
        public void fireNotice(String key, String message) { events.add("notice " + key); }
    }

    /**
     * Starts from an empty stream and appends each part with SequenceInputStream, so a reader sees
     * the parts one after another.
     */
    private static InputStream packets(byte[]... parts)
    {
        InputStream in = new ByteArrayInputStream(new byte[0]);
        for (byte[] p : parts)
            in = new SequenceInputStream(in, new ByteArrayInputStream(p));
        return in;
    }

    @Test
    void socketConnectionForwardsEventsWithKeyAndSwallowsOneTlsPacket() throws IOException
    {
        byte[] tls = {20, 0, 0, 12};
        Recorder s = new Recorder();
        // The socket is never connected, and the data come from the stream passed to readFrom.
        SocketConnection c = new SocketConnection(s, SSLSocketFactory.getDefault().createSocket(), null, "k1");
        c.readFrom(packets(tls, tls));
        // Two identical packets give one data event, with last set, followed by the disconnect, so
        // one packet is swallowed on a TLS socket.
        assertEquals(List.of("data k1 [20, 0, 0, 12] true", "closed k1"), s.events);
        assertTrue(c.isClosed());

        Recorder plain = new Recorder();
        // A plain socket passes the single packet through.
        new SocketConnection(plain, new Socket(), null, "k2").readFrom(packets(tls));
        assertEquals(List.of("data k2 [20, 0, 0, 12] true", "closed k2"), plain.events);

        Recorder shortFirst = new Recorder();
        // A one-byte first read on a TLS socket is still delivered.
        new SocketConnection(shortFirst, SSLSocketFactory.getDefault().createSocket(), null, "k3").readFrom(packets(new byte[] {20}));
        assertEquals(List.of("data k3 [20] true", "closed k3"), shortFirst.events);

        Recorder failing = new Recorder();
        new SocketConnection(failing, new Socket(), null, "k4").readFrom(new InputStream()
        {
            public int read() throws IOException { throw new IOException("reset"); }
        });
        // A read failure is reported as an error carrying the exception message, then the
        // disconnect.
        assertEquals(List.of("error k4 reset", "closed k4"), failing.events);
        // Cloning a SocketConnection fails with code 702.
        assertEquals(702, assertThrows(ComponentException.class, c::clone).getCode());
    }

    @Test
    void threadedReaderReadsAndRegistersWithHost() throws IOException
    {
        // 10000 patterned bytes, so a dropped or reordered chunk changes the result.
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 31);
        // With threads on and off alike, the constructor must hand the reader to the host callback
        // exactly once, and reading must return the data intact.
        for (boolean threads : new boolean[] {true, false})
        {
            List<BufferedStreamReader> host = new ArrayList<>();
            ThreadedReader r = new ThreadedReader(new ByteArrayInputStream(data), host::add, 5, 7, threads);
            assertEquals(List.of(r), host);
            assertArrayEquals(data, r.readAllBytes());
            // After shutdownQuietly, read returns -1 as at end of stream.
            r.shutdownQuietly();
            assertEquals(-1, r.read());
        }
        ThreadedReader broken = new ThreadedReader(new InputStream()
        {
            public int read() throws IOException { throw new IOException("gone"); }
        }, x -> { }, 5, 7, true);
        // With threads on, the source's IOException reaches the caller of read with its message.
        assertEquals("gone", assertThrows(IOException.class, broken::read).getMessage());
    }
}
