package QuateMex;

/**
 * Receives the events of its connections, each tagged with the key of the connection.
 */
interface SocketService
{
    void fireError(Object key, int code, String message);

    void fireDisconnected(String key);

    void fireDataIn(Object key, byte[] data, boolean last);

    void fireWarning(Object key, int code, String message);

    void fireStatus(Object key, int code, String message);

    void fireSecureData(String key, byte[] buffer, String certHash, String certSubject, String certIssuer, boolean[] certPath);

    void fireNotice(String key, String message);
}
