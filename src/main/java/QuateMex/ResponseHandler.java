/*
 * Declares the callbacks a consumer implements to receive output: text messages, warning, error,
 * info and debug notices, record, field and attribute entries, schema and blob descriptions, item
 * notices, progress counts, and the data-free flush and endBatch signals. The interface holds no
 * state and fixes no order of calls.
 */
package QuateMex;

public interface ResponseHandler {

	void onMessage(String fT, int secondByte, String n);

	void onWarning(int v, String n);

	void onError(int code, String message);

	void flush();

	void onInfo(int v, String n);

	void onDebug(int v, String n);

	void onRecordEntry(String catalog, String schema, String table, String recordname, int recordcount, String recordid, String updateColumns, String csymbol, String wsymbol, String newline);

	void onFieldEntry(String catalog, String schema, String table, int count, String fieldName);

	void onAttribute(String aug, String url, boolean[] base64);

	void onAttributeFlagged(String name, String type, String extension, String displayName, boolean[] b64);

	void endBatch();

	void onProgress(int sendindex);

	void onSchema(int gsi, String catalog, String schema, String dest, String friendly, String[] fields, String base64, long recordcount, boolean[] b64);

	void onBlob(int gsi, String catalog, String schema, long offset, int total, byte[] bg, boolean[] b);

	void onItem(int version, String catalog, String schema, boolean appending);

}
