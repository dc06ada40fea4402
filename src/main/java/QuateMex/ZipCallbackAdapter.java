package QuateMex;

public class ZipCallbackAdapter extends StreamAdapterBase implements DataListener
{
	private DataCallback callback;

	public ZipCallbackAdapter(Object owner, Object outputStream)
	{
		super(owner,outputStream);

		// Only a DataCallback is kept; otherwise every callback below does nothing.
		if (owner instanceof DataCallback)
		{
			callback = (DataCallback) owner;

			try
			{
				// A failure here does not stop construction, and the callback stays set.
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
	public void forwardEntryData(byte[] data, String mimeType, String fileName, String fileSize, boolean[] cancel)
	{
		if (callback != null)
			callback.handleData("", data, mimeType, fileName, fileSize, cancel);

	}

	@Override
	public void onData(byte[] data, String mimeType, String fileName, String fileSize, boolean[] cancel)
	{
		if (callback!=null)
			callback.handleData("", data, mimeType, fileName, fileSize, cancel);
	}

	@Override
	public void onMessage(String message)
	{
		if (callback!=null)
			callback.handleMessage("", message);
	}
}
