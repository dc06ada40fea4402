package QuateMex;

class EncryptedKeyInserter extends XmlTokenProcessor
{
	private OutputHandler outputHandler;
	private StringList contentList;
	private StringList xpathList;
	private TextBuffer logBuffer;

	public EncryptedKeyInserter()
	{
		super(null, new Object());
		logBuffer = new TextBuffer();
	}

	/**
	 * xpathlist and elist are paired by index: the key for an XPath is the elist entry at the same
	 * position.
	 */
	public void encryptWithKeys(OutputHandler outhandler, StringList elist, StringList xpathlist)
	{
		outputHandler = outhandler;
		contentList = elist;
		xpathList = xpathlist;
		TextBuffer msg = new TextBuffer();

		for (int i = 0; i < xpathList.size(); i++)
		{
			if (msg.length() > 0)
				msg.append(",");

			msg.append(xpathList.get(i));
		}

		// The XPaths are passed as one comma-joined string, for example "/a,/b/c".
		setXPaths(msg.getText());
		setProcessingMode(2);
		logBuffer.clear();
		logInfo(format("Starting to insert EncryptedKeys. XPaths: {0}.", msg.getText()));
		reportProgress(0, 0);
		process();
		reportProgress(100, 0);
		logInfo("EncryptedData generated.");
		logEncryptedXml();
	}

	private void logEncryptedXml()
	{
		logVerbose("Encrypted XML with encrypted keys:");
		logVerbose(logBuffer.getText());
		logBuffer.clear();
	}

	@Override
	protected void onToken(int tokenId, String stringTagName, String literalValue,String stringAttributeName, String nameSpace)
	{
		// Progress is counted in bytes of tag names.
		addProgress((long) TextCodec.getBytes(stringTagName).length, 0);
		super.onToken(tokenId, stringTagName, literalValue, stringAttributeName, nameSpace);
		// When "/" is listed, only its key is inserted, at the token with id 2 and depth 1. Every
		// other XPath is ignored.
		if (xpathList.indexOf("/") != -1)
		{
			String key;

			if (tokenId == 2 && getDepth() == 1)
			{
				key = contentList.get(xpathList.indexOf("/"));
				logInfo(format("Inserting EncryptedKey at XPath \"/\", content: {0}.", key));
				write(0, key);
			}
		}
		else if (tokenId == 2 && getCurrentMatch().isMatch())
		{
			String key = contentList.get(xpathList.indexOf(getCurrentXPath()));
			logInfo(formatArgs("Inserting EncryptedKey at XPath \"{0}\", content: {1}.", getCurrentXPath(), key));
			write(0, key);
		}
	}

	@Override
	protected void endOutput() {
		super.endOutput();
		outputHandler.endOutput();
	}

	@Override
	protected void write(int i, String s) {
		// Output is copied to the log buffer only at logger level 3, for logEncryptedXml.
		if(getLogger()!=null)
		{
			if(getLogger().getLevel()==3)
			{
				logBuffer.append(s);
			}
		}

		outputHandler.write(i, s);
	}
}
