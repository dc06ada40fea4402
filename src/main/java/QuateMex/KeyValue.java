package QuateMex;

/**
 * Holds a key and its value.
 *
 */

class KeyValue{
	/**
	 * Plain public fields with no checks; both start as null.
	 */
	public String key;
	public String value;
}
