package QuateMex;

/**
 * Receives the data of an entry (with its mime type, file name and size) and messages.
 */
interface DataListener
{
    void onData(byte[] data, String mimeType, String fileName, String fileSize, boolean[] cancel);

    void onMessage(String message);
}
