/*
 * Expands the key into a schedule at construction and, in process, transforms each block with that
 * schedule, the given round count and the effective bits. The stream mode does not affect which
 * transform is applied.
 */
package QuateMex;

class Rc2KeyedStream extends BaseCipherStream {

	private int[] schedule = new int[4];
	private int rounds = 32;
	private int effectiveBits = 0;

	Rc2KeyedStream(byte[] key, byte[] iv, int streamMode, int paddingMode, int rounds, int effectiveBits) {
		super(iv, 8, 8, streamMode, paddingMode);
		Rc2KeySchedule.expandKey(key, schedule);
		// The constructor arguments overwrite the field defaults of 32 rounds and 0 effective
		// bits.
		this.rounds = rounds;
		this.effectiveBits = effectiveBits;
		readable = true;
		writable = true;
	}

	@Override
	protected void process() throws Exception
	{
		Rc2KeySchedule.transform(block, schedule, rounds, effectiveBits);
	}
}
