package QuateMex;

class EncryptedKeyInserter extends XmlTokenProcessor
{
	private OutputHandler outputHandler;
	private StringList keyList;
	private StringList xpathList;
	private TextBuffer logBuffer;

	public EncryptedKeyInserter()
	{
		super(null, new Object());
		logBuffer = new TextBuffer();
	}

	/**
	 * xpaths and keys are paired by index: the key for an XPath is the keys entry at the same
	 * position.
	 */
	public void encryptWithKeys(OutputHandler outputHandler, StringList keys, StringList xpaths)
	{
		this.outputHandler = outputHandler;
		keyList = keys;
		xpathList = xpaths;
		TextBuffer joinedXPaths = new TextBuffer();

		for (int i = 0; i < xpathList.size(); i++)
		{
			if (joinedXPaths.length() > 0)
				joinedXPaths.append(",");

			joinedXPaths.append(xpathList.get(i));
		}

		// The XPaths are passed as one comma-joined string, for example "/a,/b/c".
		setXPaths(joinedXPaths.getText());
		setProcessingMode(MODE_COPY);
		logBuffer.clear();
		logInfo(format("Starting to insert EncryptedKeys. XPaths: {0}.", joinedXPaths.getText()));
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
	protected void onToken(int tokenId, String tagName, String literal, String attributeName, String nameSpace)
	{
		// Progress is counted in bytes of tag names.
		addProgress(TextCodec.getBytes(tagName).length, 0);
		super.onToken(tokenId, tagName, literal, attributeName, nameSpace);
		// When "/" is listed, only its key is inserted, at the start token at depth 1. Every
		// other XPath is ignored.
		if (xpathList.indexOf("/") != -1)
		{
			String key;

			if (tokenId == TOKEN_START && getDepth() == 1)
			{
				key = keyList.get(xpathList.indexOf("/"));
				logInfo(format("Inserting EncryptedKey at XPath \"/\", content: {0}.", key));
				write(0, key);
			}
		}
		else if (tokenId == TOKEN_START && getCurrentMatch().isMatch())
		{
			String key = keyList.get(xpathList.indexOf(getCurrentXPath()));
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
	protected void write(int channel, String text) {
		// Output is copied to the log buffer only at logger level 3, for logEncryptedXml.
		if(getLogger()!=null)
		{
			if(getLogger().getLevel()==LEVEL_VERBOSE)
			{
				logBuffer.append(text);
			}
		}

		outputHandler.write(channel, text);
	}
}
