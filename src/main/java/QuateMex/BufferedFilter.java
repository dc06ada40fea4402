/*
 * Encodes and decodes an ASN.1 element with tag 0x30 whose contents are a header element followed
 * by an optional payload. Encoding builds the contents in a separate buffer and writes them under
 * the tag.
 */
package QuateMex;

class BufferedFilter extends Asn1Element {

	HeaderElement headerCodec = new HeaderElement();
	public Asn1Element payloadCodec = new Asn1Element();

	public BufferedFilter() {
		tag = 0x30;

		// Present by default so encode writes the payload unless a caller clears it; decode resets
		// this flag from the input.
		payloadCodec.setRequired(false);
		payloadCodec.setPresent(true);
	}

	@Override
	public void encode(Asn1Buffer current) throws Asn1Exception {
		final Asn1Buffer local = new Asn1Buffer();
		headerCodec.encode(local);
		if (payloadCodec.isPresent()) {
			payloadCodec.encode(local);
		}

		local.setTag(tag);
		current.write(local.getData(), local.getOffset(), local.getLength(), local.getTag());
	}

	@Override
	public void decode(final Asn1Buffer current) throws Asn1Exception {
		Asn1Buffer local = current.readNested();
		readHeader(local);
		headerCodec.decode(local);

		// the optional payload is present only when data remains
		payloadCodec.setPresent(!local.isAtEnd());

		if (payloadCodec.isPresent()) {
			payloadCodec.decode(local);
			payloadCodec.finishDecode(local);
			local.finish();
		} else {
			local.finish();
		}
	}

}
