package QuateMex;

/**
 * Saves the parameters for RC2 encryption.
 */
class Rc2Parameters extends DerStructure
{
	// Constants.
	public static final int RC2_ERROR_CODE = 223;

	/**
	 * Describes the RC2 key state.
	 */
	IntegerField keyState = new IntegerField();

	/**
	 * Describes the used IV.
	 */
	OctetStringField ivState = new OctetStringField();

	/**
	 * Constructor.
	 */
	public Rc2Parameters()
	{
		super();
		this.structureTag = 48;
	}

	/**
	 * Changes the keysize to the provided size. The supported sizes are 40, 64
	 * and 128. The keysize is stored as a code in the key state.
	 *
	 * @param size
	 * 		The size.
	 *
	 * @throws CryptoException
	 * 		On failure.
	 */
	public void setKeySize(int size) throws CryptoException
	{
		// Only 40, 64 and 128 are accepted. These codes must match the reverse mapping in
		// getKeySize.
		switch (size)
		{
			case 40:
				this.keyState.value = 160;
				break;
			case 64:
				this.keyState.value = 120;
				break;
			case 128:
				this.keyState.value = 58;
				break;
			default:
				throw new CryptoException(RC2_ERROR_CODE, "Unsupported key size for RC2.");
		}
	}

	/**
	 * Retrieves the key size by extracting it from the key state.
	 *
	 * @return The key size.
	 *
	 * @throws CryptoException
	 * 		On failure.
	 */
	public int getKeySize() throws CryptoException
	{
		// Any other stored code, for example one read from input, raises error 223.
		switch (this.keyState.value)
		{
			case 160:
				return 40;
			case 120:
				return 64;
			case 58:
				return 128;
			default:
				throw new CryptoException(RC2_ERROR_CODE, "Unsupported key size for RC2.");
		}
	}


	/**
	 * Writes the key state and then the IV, wrapped in structureTag. readFrom expects the same
	 * order.
	 */
	@Override
	public void writeTo(DerBuffer destination) throws CryptoException
	{
		DerBuffer temp = new DerBuffer();

		// Encode key state.
		this.keyState.writeTo(temp);

		// Encode the IV.
		this.ivState.writeTo(temp);

		// CHECKSTYLE:OFF
		temp.applyTag(this.structureTag);
		// CHECKSTYLE:ON
		destination.append(temp.getBuffer(), temp.getOffset(), temp.getLength(), temp.getUnusedBits());
	}

	@Override
	public void readFrom(DerBuffer source) throws CryptoException
	{
		// Get a source.
		DerBuffer temp = source.readNested();

		// The tag is checked before any field is read.
		checkTag(temp);

		// Retrieve the key state.
		this.keyState.readFrom(temp);

		// Retrieve the IV.
		this.ivState.readFrom(temp);

		// Trim temp.
		temp.trim();
	}
}
