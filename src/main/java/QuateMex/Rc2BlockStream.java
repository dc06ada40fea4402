/*
 * Expands the key into a schedule once, when the stream is constructed, and transforms each
 * inherited block with that schedule.
 */
package QuateMex;

class Rc2BlockStream extends BaseRc2Stream {
    private int[] schedule;

	Rc2BlockStream(byte[] key, byte[] iv, int streamMode, int padding) {
		super(iv, 8, 8, streamMode, padding);
		schedule = new int[64/2];
		Rc2Cipher.expandKey(key, 0, schedule);
		readable = true;
		writable = true;
	}

	@Override
	protected void process() throws Exception
	{
		// Modes 3 and 4 decrypt the block; every other mode encrypts it.
		if (mode != 4 && mode != 3)
			Rc2Cipher.encrypt(block, schedule);
		else
			Rc2Cipher.decrypt(block, schedule);
	}
}
