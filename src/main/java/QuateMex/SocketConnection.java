/*
 * Represents one accepted socket, identified by a key. It passes its error, close, data, warning,
 * status, secure-data and notice callbacks to the owning SocketService together with that key.
 * Incoming bytes are read through readFrom and the base class, and one leading packet may be
 * dropped when tlsEnabled is set at creation.
 */
package QuateMex;

import java.io.InputStream;
import java.net.Socket;

public class SocketConnection extends ConnectionBase implements Cloneable
{
  private SocketService listener = null;
  private int expectedBytes = 0;
  protected boolean closed = false;
  protected String key = null;

  SocketConnection(SocketService socketService, Socket socket, Object parentListener, String key)
  {
    super(null, socket, parentListener);
    this.listener = socketService;
    // Only whether this is above zero matters; onData clears it after the first data, so the check
    // applies to that one packet.
    this.expectedBytes = tlsEnabled ? 16 : 0;
    this.key = key;
  }

  @Override
  public void setClosed(boolean bClosed)
  {
    this.closed = bClosed;
  }

  @Override
  public boolean isClosed()
  {
    return this.closed;
  }

  public void readFrom(InputStream is)
  {
    consume(is);
  }

  public String getKey()
  {
    return this.key;
  }

  public String getText()
  {
    return collectText();
  }

  @Override
  public void onError(int code, String msg)
  {
    this.listener.fireError(this.key, code, msg);
  }

  @Override
  public void onClose()
  {
    this.listener.fireDisconnected(this.key);
  }

  @Override
  public void onData(byte[] data, boolean last)
  {
    // While the counter is set, a first 20 00 00 0C packet is swallowed once; a shorter one is forwarded.
    if ((this.expectedBytes > 0) && (data.length >= 4) && (data[0] == 20) && (data[1] == 0) && (data[2] == 0) && (data[3] == 12))
    {
      this.expectedBytes = 0;
      return;
    }
    this.expectedBytes = 0;
    this.listener.fireDataIn(this.key, data, last);
  }

  @Override
  public void onWarning(int code, String msg)
  {
    this.listener.fireWarning(this.key, code, msg);
  }

  @Override
  public void onStatus(int code, String msg)
  {
    this.listener.fireStatus(this.key, code, msg);
  }

  @Override
  public void onSecureData(byte[] buffer, String serverCertHash, String serverCertSubject, String serverCertIssuer, boolean[] certPath)
  {
    this.listener.fireSecureData(this.key, buffer, serverCertHash, serverCertSubject, serverCertIssuer, certPath);
  }

  @Override
  public void onNotice(String message)
  {
    this.listener.fireNotice(this.key, message);
  }

  @Override
  public Object clone()
  {
    // Any clone attempt fails with a ComponentException, code 702.
    throw new ComponentException(702, "Clone is not supported by Connection.");
  }
}
