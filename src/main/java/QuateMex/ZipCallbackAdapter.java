package QuateMex;

public class ZipCallbackAdapter extends StreamAdapterBase implements DataListener
{
	private DataCallback listener;

	public ZipCallbackAdapter(Object obj, Object outputStream)
	{
		super(obj,outputStream);

		// Only a DataCallback is kept; otherwise every callback below does nothing.
		if (obj instanceof DataCallback)
		{
			listener = (DataCallback) obj;

			try
			{
				// A failure here does not stop construction, and the listener stays set.
				setState(0);
			}
			catch( CodecException e )
			{
				// Ignore
			}
		}
	}

	/**
	 * Forwards exactly as onData does, with an empty first argument.
	 */
	public void forwardEntryData(byte[] data, String mimeType, String filename, String fileSize, boolean[] ct)
	{
		if (listener != null)
			listener.handleData("", data, mimeType, filename, fileSize, ct);

	}

	@Override
	public void onData(byte[] data, String mimeType, String fileName, String fileSize, boolean[] cnt)
	{
		if (listener!=null)
			listener.handleData("", data, mimeType, fileName, fileSize, cnt);
	}

	@Override
	public void onMessage(String sessionId)
	{
		if (listener!=null)
			listener.handleMessage("", sessionId);
	}
}
