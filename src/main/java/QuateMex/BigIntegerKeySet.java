package QuateMex;

import java.math.BigInteger;

/**
 * Contains the four parameters that define a private key: modulus, private
 * exponent and primes.
 */
class BigIntegerKeySet
extends PrivateKeyData
{
	/**
	 * Constructor.
	 *
	 * @param source
	 * 		The given data structure.
	 *
	 * @param password
	 * 		The password the key was read with.
	 */
	public BigIntegerKeySet(KeyBlobReader source, String password)
	{
		// Blocks are read in a fixed order: modulus, private exponent, P, Q. Signum 1 keeps each
		// value non-negative even when its top bit is set.
		try
		{
			// Translate data to big integers.
			this.modulus = new BigInteger(1, source.readBlock());
			this.privateExponent = new BigInteger(1, source.readBlock());
			this.primeP = new BigInteger(1, source.readBlock());
			this.primeQ = new BigInteger(1, source.readBlock());
		}
		catch (Exception e)
		{
			// Any read failure is reported as a wrong password with code 280.
			throw new KeyFormatException(280, "Error decoding key: password was incorrect.");
		}

		// Initialize.
		init(password);
	}
}
