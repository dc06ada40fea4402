/*
 * Encodes and decodes a DER SEQUENCE (tag 48) holding a version, a serial element, a nested
 * sequence, two optional context-tagged fields ([0] as tag 160, [1] as tag 161) and a trailer.
 * decodeContents reads the parts in that order, starting each at the offset the previous part
 * returned. It stops at the first part that is not yet decoded and returns how far it got. The two
 * flag booleans record that the presence of each optional field has been checked, so a later call
 * does not peek again.
 */
package QuateMex;

class SequenceCodec extends Asn1Element
{
	TransportAdapter versionCodec = new TransportAdapter();
	SerialNumberElement serialCodec = new SerialNumberElement();
	NestedSequence sequenceCodec = new NestedSequence();
	ContextTaggedSet flagField160 = new ContextTaggedSet();
	ContextTaggedBlock flagField161 = new ContextTaggedBlock();
	TrailerElement trailerCodec = new TrailerElement();

	private boolean flag160Read = false;
	private boolean flag161Read = false;

	public SequenceCodec()
	{
		super();
		tag = 48;
		flagField160.tag = 160;
		flagField161.setPresent(false);
	}

	public SequenceCodec(EncodedData der)
	{
		sequenceCodec = new NestedSequence(der);
		tag = 48;
		flagField160.tag = 160;
		flagField161.setPresent(false);
	}

	@Override
	public void encode(DerWriter o) throws EncodingException
	{
		DerWriter v = new DerWriter();

		// The version is forced to 1 on every encode, whatever value was decoded.
		versionCodec.value = 1;

		versionCodec.encode(v);

		serialCodec.encode(v);

		sequenceCodec.encode(v);

		if (flagField160.isPresent())
		{
			flagField160.setExplicitTag(160);
			flagField160.encode(v);
		}

		if (flagField161.isPresent())
		{
			flagField161.setExplicitTag(161);
			flagField161.encode(v);
		}

		trailerCodec.encode(v);

		v.wrapInTag(tag);

		o.write(v.toByteArray());
	}

	@Override
	protected int decodeContents(byte[] source, int offset)
	{
		int x = versionCodec.decode(source, offset);
		if (!versionCodec.decoded) return x;

		x = serialCodec.decode(source, x);
		if (!serialCodec.decoded) return x;

		x = sequenceCodec.decode(source, x);
		if (!sequenceCodec.decoded) return x;

		if (!flag160Read)
		{
			// If the bytes run out where the optional field may start, it returns without marking
			// the field as checked, so the peek happens on a later call.
			if (x >= source.length)	return x;
			readFlag160(source, x);
		}
		if (flagField160.isPresent()) x = flagField160.decode(source, x);
		if (flagField160.isPresent() && !flagField160.decoded) return x;

		if (!flag161Read)
		{
			if (x >= source.length)	return x;
			readFlag161(source, x);
		}
		if (flagField161.isPresent()) x = flagField161.decode(source, x);
		if (flagField161.isPresent() && !flagField161.decoded) return x;

		x = trailerCodec.decode(source, x);
		if (!trailerCodec.decoded) return x;

		return finishDecode(source, x);
	}

	private void readFlag160(byte[] source, int offset)
	{
		if (peekTag(source, offset) == 160)
			flagField160.setPresent(true);
		else
			flagField160.setPresent(false);
		flag160Read = true;
	}

	private void readFlag161(byte[] source, int offset)
	{
		if (peekTag(source, offset) == 161)
			flagField161.setPresent(true);
		else
			flagField161.setPresent(false);
		flag161Read = true;
	}
}
