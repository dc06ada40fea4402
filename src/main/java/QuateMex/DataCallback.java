package QuateMex;

/**
 * The callbacks of DataListener, each with the id of its source first.
 */
interface DataCallback
{
    void handleData(String id, byte[] data, String mimeType, String fileName, String fileSize, boolean[] cancel);

    void handleMessage(String id, String message);
}
