/*
 * Implements the AES block cipher with 32-bit lookup tables for 128-, 192- and 256-bit keys. A
 * static initializer derives every table from log/exp tables over GF(2^8) before any method runs.
 * expandKey writes the forward round keys into workspace and an equivalent inverse schedule into
 * key. encryptBlock must be given the forward schedule and decryptBlock the inverse one, each with
 * the round count expandKey returned. Both block methods transform a 16-byte array in place,
 * reading and writing words big-endian, and keep no state between calls.
 */
package QuateMex;

public class AesCipher extends CipherBase {

	private static int[] sbox = new int[256];
	/**
	 * Encryption tables: te0[a] packs S(a) times 2, 1, 1, 3 from the high byte down, and te1..te3
	 * are that word rotated right by 8, 16 and 24 bits, so one lookup per byte applies SubBytes
	 * and MixColumns together.
	 */
	private static int[] te0 = new int[256];
	private static int[] te1 = new int[256];
	private static int[] te2 = new int[256];
	private static int[] te3 = new int[256];
	private static int[] invSbox = new int[256];
	/**
	 * Decryption tables: td0[a] packs InvS(a) times 14, 9, 13, 11 from the high byte down, with
	 * td1..td3 rotated like te1..te3.
	 */
	private static int[] td0 = new int[256];
	private static int[] td1 = new int[256];
	private static int[] td2 = new int[256];
	private static int[] td3 = new int[256];
	/**
	 * Round constants 0x01, 0x02, ..., 0x80, 0x1b, 0x36, each in the top byte of a word; the
	 * 128-bit schedule uses all ten, the others fewer.
	 */
	private static int[] rcon = new int[10];
	/**
	 * finalDec*[a] = td*[sbox[a]]: the S-box cancels the inverse S-box folded into td, so a lookup
	 * applies only InvMixColumns to a raw key byte.
	 */
	private static int[] finalDec0 = new int[256];
	private static int[] finalDec1 = new int[256];
	private static int[] finalDec2 = new int[256];
	private static int[] finalDec3 = new int[256];

	/**
	 * Rotates right by 8 bits: 0x11223344 becomes 0x44112233.
	 */
	private static int rotateWord(int w) {
		return ((w << 24) | (w >>> 8));
	}

	/**
	 * Multiplies by 2 in GF(2^8), reducing by 0x1b when bit 7 falls off, so the result stays in
	 * 0..255; 0x80 gives 0x1b.
	 */
	private static int xtime(int a) { 
		return (((a << 1) & 0xff) ^ (((a & 128) != 0) ? 0x1b : 0)); 
	}

	/**
	 * Zero is handled first because log has no entry for it; the exponent sum is reduced mod 255,
	 * the order of the generator.
	 */
	private static int gfMultiply(int a, int b, int[] exp, int[] log) {
		if (a == 0 || b == 0) {
			return 0;
		} else {
			return exp[(log[a] + log[b]) % 255];
		}
	}

	// Builds the S-boxes, round constants and lookup tables from exponent/logarithm tables over GF(2^8).
	static {
		int[] exp = new int[256];
		int[] log = new int[256];

		// gi ^= xtime(gi) multiplies gi by 3, giving 1, 3, 5, 15, and so on. At i = 255 the power
		// wraps back to 1, so log[1] ends as 255 rather than 0, which the mod 255 and 255 - log[a]
		// both tolerate; log[0] is never set.
		int i = 0, gi = 0x1;
		while(i < 256) {
			exp[i] = gi;
			log[gi] = i++;
			gi ^= xtime(gi);
		}

		i = 0;
		gi = 1;
		while(i < rcon.length) {
			rcon[i] = gi << 24;
			i++;
			gi = xtime(gi);
		}

		// Zero has no inverse, so its entry is the affine constant alone.
		sbox[0] = 0x63;
		invSbox[0x63] = 0;
		for(int a = 1; a < 256; a++) {
			// b is the multiplicative inverse of a; for a = 1, log[1] = 255 and exp[0] = 1.
			int b = exp[255 - log[a]];
			int r1 = ((b << 1) | (b >>> 7)) & 0xff;
			int r2 = ((r1 << 1) | (r1 >>> 7)) & 0xff;
			int r3 = ((r2 << 1) | (r2 >>> 7)) & 0xff;
			int r4 = ((r3 << 1) | (r3 >>> 7)) & 0xff;
			// r1..r4 rotate b left by 1 to 4 bits within a byte, and XORing them with b and 0x63
			// is the AES affine transform; a = 1 gives 1^2^4^8^16^0x63 = 0x7c.
			int c1 = b ^ r1 ^ r2 ^ r3 ^ r4 ^ 0x63;
			sbox[a] = c1;
			invSbox[c1] = a;
		}

		for(int a = 0; a < 256; a++) {
			int b = sbox[a];
			// c is 2·S(a), so b ^ c in the low byte of te0 is 3·S(a).
			int c = xtime(b & 0xff );
			te0[a] = (b ^ c ^ (b << 8) ^ (b << 16) ^ (c << 24));
			te1[a] = rotateWord(te0[a]);
			te2[a] = rotateWord(te1[a]);
			te3[a] = rotateWord(te2[a]);
			b = invSbox[a];
			td0[a] = (gfMultiply(0x0b, b, exp, log) ^ (gfMultiply(0x0d, b, exp, log) << 8) ^ (gfMultiply(0x09, b, exp, log) << 16) ^ (gfMultiply(0x0e, b, exp, log) << 24));
			td1[a] = rotateWord(td0[a]);
			td2[a] = rotateWord(td1[a]);
			td3[a] = rotateWord(td2[a]);
		}

		for(int a = 0; a < 256; a++) {
			finalDec0[a] = td0[sbox[a]];
			finalDec1[a] = td1[sbox[a]];
			finalDec2[a] = td2[sbox[a]];
			finalDec3[a] = td3[sbox[a]];
		}
	}

	/**
	 * Reads four bytes as a big-endian word; the masks strip the sign extension Java applies to
	 * negative bytes.
	 */
	private static int readWord(byte[] in, int i) {
		return ((in[i]<<24) & 0xff000000) | ((in[i+1]<<16) & 0x00ff0000) | ((in[i+2]<<8) & 0x0000ff00) | (in[i+3] & 0xff);
	}

	// Expands the cipher key into workspace, writes the decryption key schedule into key and returns the round count.
	static int expandKey(byte[] cipherKey, int[] workspace, int[] key)
	{
		int i = 0;
		int c;
		int d;

		// Only 128, 192 and 256 have cases in the switches below.
		int keySize = cipherKey.length * 8;

		int x = 0;
		int y = 0;

		int rounds = 10;
		switch(keySize)
		{
		case 128:
			rounds = 10;
			break;
		case 192:
			rounds = 12;
			break;
		case 256:
			rounds = 14;
			break;
		}

		// Number of 32-bit key words: 4, 6 or 8.
		c = keySize >>> 5;

		for(d = 0; d < c; d++)
			workspace[d] = readWord(cipherKey, d * 4);

		switch(keySize)
		{
		case 128:
			x = 0;
			for(d = 0; d < 10; d++)
			{
				// The first word of each new round key XORs the word Nk back with rcon and with
				// the previous word rotated left one byte and passed through the S-box; the byte
				// placement in one expression does RotWord and SubWord together.
				workspace[x + 4] = (workspace[x + 0]) ^ (rcon[d]) ^ (sbox[(workspace[x + 3]>>>16) & 0xff]<<24) ^ (sbox[(workspace[x + 3]>>>8) & 0xff]<<16) ^ (sbox[(workspace[x + 3]) & 0xff]<<8) ^ (sbox[(workspace[x + 3]>>>24) & 0xff]);
				workspace[x + 5] = (workspace[x + 1]) ^ (workspace[x + 4]);
				workspace[x + 6] = (workspace[x + 2]) ^ (workspace[x + 5]);
				workspace[x + 7] = (workspace[x + 3]) ^ (workspace[x + 6]);
				x += 4;
			}
			break;
		case 192:
			x = 0;
			// Eight groups of six words give 6 + 48 = 54 words, two beyond the 52 used, so
			// workspace must hold at least 54.
			for(d = 0; d < 8; d++)
			{
				workspace[x + 6] = (workspace[x + 0]) ^ (rcon[d]) ^ (sbox[(workspace[x + 5]>>>16) & 0xff]<<24) ^ (sbox[(workspace[x + 5]>>>8) & 0xff]<<16) ^ (sbox[(workspace[x + 5]) & 0xff]<<8) ^ (sbox[(workspace[x + 5]>>>24) & 0xff]);
				workspace[x + 7] = (workspace[x + 1]) ^ (workspace[x + 6]);
				workspace[x + 8] = (workspace[x + 2]) ^ (workspace[x + 7]);
				workspace[x + 9] = (workspace[x + 3]) ^ (workspace[x + 8]);
				workspace[x + 10] = (workspace[x + 4]) ^ (workspace[x + 9]);
				workspace[x + 11] = (workspace[x + 5]) ^ (workspace[x + 10]);
				x += 6;
			}
			break;
		case 256:
			x = 0;
			// Seven groups of eight words give 8 + 56 = 64 words, so workspace must hold at least
			// 64.
			for(d = 0; d < 7; d++)
			{
				workspace[x + 8] = (workspace[x + 0]) ^ (rcon[d]) ^ (sbox[(workspace[x + 7]>>>16) & 0xff]<<24) ^ (sbox[(workspace[x + 7]>>>8) & 0xff]<<16) ^ (sbox[(workspace[x + 7]) & 0xff]<<8) ^ (sbox[(workspace[x + 7]>>>24) & 0xff]);
				workspace[x + 9] = (workspace[x + 1]) ^ (workspace[x + 8]);
				workspace[x + 10] = (workspace[x + 2]) ^ (workspace[x + 9]);
				workspace[x + 11] = (workspace[x + 3]) ^ (workspace[x + 10]);
				// For 256-bit keys the middle word of each group goes through SubWord alone, with
				// no rotation or rcon.
				workspace[x + 12] = (workspace[x + 4]) ^ (sbox[(workspace[x + 11]>>>24) & 0xff]<<24) ^ (sbox[(workspace[x + 11]>>>16) & 0xff]<<16) ^ (sbox[(workspace[x + 11]>>>8) & 0xff]<<8) ^ (sbox[(workspace[x + 11]) & 0xff]);
				workspace[x + 13] = (workspace[x + 5]) ^ (workspace[x + 12]);
				workspace[x + 14] = (workspace[x + 6]) ^ (workspace[x + 13]);
				workspace[x + 15] = (workspace[x + 7]) ^ (workspace[x + 14]);
				x += 8;
			}
			break;
		}

		// Every case leaves x at 4 * rounds (40, 48 or 56), the start of the last forward round
		// key, which opens the inverse schedule unchanged.
		key[i++] = workspace[x++];
		key[i++] = workspace[x++];
		key[i++] = workspace[x++];
		key[i++] = workspace[x++];
		// Walks the round keys backward: after four reads x sits four past a key's start, so x -=
		// 8 reaches the previous key. Middle keys pass through InvMixColumns so decryptBlock can
		// add them after its own InvMixColumns step.
		for(d = 1; d < rounds; d++)
		{
			x -= 8;
			key[i++] = (finalDec0[((workspace[x])>>>24) & 0xff]) ^ (finalDec1[((workspace[x])>>>16) & 0xff]) ^ (finalDec2[((workspace[x])>>>8) & 0xff]) ^ (finalDec3[(workspace[x]) & 0xff]);
			x++;
			key[i++] = (finalDec0[((workspace[x])>>>24) & 0xff]) ^ (finalDec1[((workspace[x])>>>16) & 0xff]) ^ (finalDec2[((workspace[x])>>>8) & 0xff]) ^ (finalDec3[(workspace[x]) & 0xff]);
			x++;
			key[i++] = (finalDec0[((workspace[x])>>>24) & 0xff]) ^ (finalDec1[((workspace[x])>>>16) & 0xff]) ^ (finalDec2[((workspace[x])>>>8) & 0xff]) ^ (finalDec3[(workspace[x]) & 0xff]);
			x++;
			key[i++] = (finalDec0[((workspace[x])>>>24) & 0xff]) ^ (finalDec1[((workspace[x])>>>16) & 0xff]) ^ (finalDec2[((workspace[x])>>>8) & 0xff]) ^ (finalDec3[(workspace[x]) & 0xff]);
			x++;
		}
		// The first forward key ends the inverse schedule unchanged; key gets 4 * (rounds + 1)
		// words, 44 for a 128-bit key.
		x -= 8;
		key[i++] = (workspace[x++]);
		key[i++] = (workspace[x++]);
		key[i++] = (workspace[x++]);
		key[i++] = (workspace[x]);
		return rounds;
	}

	/**
	 * Decrypts input[0..15] in place. key must be the schedule written by expandKey, and
	 * rounds the round count it returned.
	 */
	static void decryptBlock(byte[] input, int[] key, int rounds) {
		// The two buffers swap roles each round by reference rather than by copying.
		int[] wb1 = new int[4];
		int[] wb2 = new int[4];
		int key_offset = 0;
		int i = 0;
		int z = 0;

		// Initial AddRoundKey on the big-endian words of input, which needs at least 16 bytes.
		wb1[i++] = (key[key_offset++]) ^ (input[z++]<<24 & 0xff000000 | input[z++]<<16 & 0x00ff0000 | input[z++]<<8 & 0x0000ff00 | input[z++] & 0xff);
		wb1[i++] = (key[key_offset++]) ^ (input[z++]<<24 & 0xff000000 | input[z++]<<16 & 0x00ff0000 | input[z++]<<8 & 0x0000ff00 | input[z++] & 0xff);
		wb1[i++] = (key[key_offset++]) ^ (input[z++]<<24 & 0xff000000 | input[z++]<<16 & 0x00ff0000 | input[z++]<<8 & 0x0000ff00 | input[z++] & 0xff);
		wb1[i++] = (key[key_offset++]) ^ (input[z++]<<24 & 0xff000000 | input[z++]<<16 & 0x00ff0000 | input[z++]<<8 & 0x0000ff00 | input[z++] & 0xff);
		i = 0;
		// rounds - 1 full rounds of four key words each; with the first and last additions the
		// schedule is read through word 4 * (rounds + 1) - 1.
		for(int r = 1; r < rounds; r++)
		{
			// Column j takes its bytes from wb1[j], wb1[j-1], wb1[j-2], wb1[j-3] mod 4, which is
			// InvShiftRows; the td lookups then apply InvSubBytes and InvMixColumns.
			wb2[i++] = (key[key_offset++]) ^ (td0[(wb1[0]>>>24) & 0xff]) ^ (td1[(wb1[3]>>>16) & 0xff]) ^ (td2[(wb1[2]>>>8) & 0xff]) ^ (td3[wb1[1] & 0xff]);
			wb2[i++] = (key[key_offset++]) ^ (td0[(wb1[1]>>>24) & 0xff]) ^ (td1[(wb1[0]>>>16) & 0xff]) ^ (td2[(wb1[3]>>>8) & 0xff]) ^ (td3[wb1[2] & 0xff]);
			wb2[i++] = (key[key_offset++]) ^ (td0[(wb1[2]>>>24) & 0xff]) ^ (td1[(wb1[1]>>>16) & 0xff]) ^ (td2[(wb1[0]>>>8) & 0xff]) ^ (td3[wb1[3] & 0xff]);
			wb2[i++] = (key[key_offset++]) ^ (td0[(wb1[3]>>>24) & 0xff]) ^ (td1[(wb1[2]>>>16) & 0xff]) ^ (td2[(wb1[1]>>>8) & 0xff]) ^ (td3[wb1[0] & 0xff]);
			i = 0;
			int t[] = wb2;
			wb2 = wb1;
			wb1 = t;
		}

		// The last round has no InvMixColumns, so bytes go through invSbox alone and back to their
		// row positions.
		wb2[i++] = (key[key_offset++]) ^ (invSbox[(wb1[0]>>>24) & 0xff]<<24) ^ (invSbox[(wb1[3]>>>16) & 0xff]<<16) ^ (invSbox[(wb1[2]>>>8) & 0xff]<<8) ^ (invSbox[(wb1[1]) & 0xff]);
		wb2[i++] = (key[key_offset++]) ^ (invSbox[(wb1[1]>>>24) & 0xff]<<24) ^ (invSbox[(wb1[0]>>>16) & 0xff]<<16) ^ (invSbox[(wb1[3]>>>8) & 0xff]<<8) ^ (invSbox[(wb1[2]) & 0xff]);
		wb2[i++] = (key[key_offset++]) ^ (invSbox[(wb1[2]>>>24) & 0xff]<<24) ^ (invSbox[(wb1[1]>>>16) & 0xff]<<16) ^ (invSbox[(wb1[0]>>>8) & 0xff]<<8) ^ (invSbox[(wb1[3]) & 0xff]);
		wb2[i++] = (key[key_offset++]) ^ (invSbox[(wb1[3]>>>24) & 0xff]<<24) ^ (invSbox[(wb1[2]>>>16) & 0xff]<<16) ^ (invSbox[(wb1[1]>>>8) & 0xff]<<8) ^ (invSbox[(wb1[0]) & 0xff]);

		i = 0;
		for(int a = 0; a < 4; a++)
		{
			input[i++] = (byte) ((wb2[a]>>>24) & 0xff);
			input[i++] = (byte) ((wb2[a]>>>16) & 0xff);
			input[i++] = (byte) ((wb2[a]>>>8) & 0xff);
			input[i++] = (byte) ((wb2[a]) & 0xff);
		}
	}

	/**
	 * Encrypts input[0..15] in place. key must be the forward schedule, as expandKey leaves it in
	 * workspace, and rounds the round count.
	 */
	static void encryptBlock(byte[] input, int[] key, int rounds) {
		int[] wb1 = new int[4];
		int[] wb2 = new int[4];
		int r = 0;
		int i = 0;
		int z = 0;

		// key is read from word 0 upward, so encryption uses the forward schedule in its natural
		// order.
		wb1[i++] = (key[r++]) ^ (input[z++]<<24 & 0xff000000 | input[z++]<<16 & 0x00ff0000 | input[z++]<<8 & 0x0000ff00 | input[z++] & 0xff);
		wb1[i++] = (key[r++]) ^ (input[z++]<<24 & 0xff000000 | input[z++]<<16 & 0x00ff0000 | input[z++]<<8 & 0x0000ff00 | input[z++] & 0xff);
		wb1[i++] = (key[r++]) ^ (input[z++]<<24 & 0xff000000 | input[z++]<<16 & 0x00ff0000 | input[z++]<<8 & 0x0000ff00 | input[z++] & 0xff);
		wb1[i++] = (key[r++]) ^ (input[z++]<<24 & 0xff000000 | input[z++]<<16 & 0x00ff0000 | input[z++]<<8 & 0x0000ff00 | input[z++] & 0xff);
		i = 0;
		for(int a = 1; a < rounds; a++)
		{
			// Column j takes its bytes from wb1[j], wb1[j+1], wb1[j+2], wb1[j+3] mod 4, which is
			// ShiftRows; the te lookups apply SubBytes and MixColumns.
			wb2[i++] = (key[r++]) ^ (te0[(wb1[0]>>>24) & 0xff]) ^ (te1[(wb1[1]>>>16) & 0xff]) ^ (te2[(wb1[2]>>>8) & 0xff]) ^ (te3[wb1[3] & 0xff]);
			wb2[i++] = (key[r++]) ^ (te0[(wb1[1]>>>24) & 0xff]) ^ (te1[(wb1[2]>>>16) & 0xff]) ^ (te2[(wb1[3]>>>8) & 0xff]) ^ (te3[wb1[0] & 0xff]);
			wb2[i++] = (key[r++]) ^ (te0[(wb1[2]>>>24) & 0xff]) ^ (te1[(wb1[3]>>>16) & 0xff]) ^ (te2[(wb1[0]>>>8) & 0xff]) ^ (te3[wb1[1] & 0xff]);
			wb2[i++] = (key[r++]) ^ (te0[(wb1[3]>>>24) & 0xff]) ^ (te1[(wb1[0]>>>16) & 0xff]) ^ (te2[(wb1[1]>>>8) & 0xff]) ^ (te3[wb1[2] & 0xff]);
			i = 0;
			int t[] = wb2;
			wb2 = wb1;
			wb1 = t;
		}
		// Last round: S-box and ShiftRows only, as AES omits MixColumns here.
		wb2[i++] = (key[r++]) ^ (sbox[(wb1[0]>>>24) & 0xff]<<24) ^ (sbox[(wb1[1]>>>16) & 0xff]<<16) ^ (sbox[(wb1[2]>>>8) & 0xff]<<8) ^ (sbox[(wb1[3]) & 0xff]);
		wb2[i++] = (key[r++]) ^ (sbox[(wb1[1]>>>24) & 0xff]<<24) ^ (sbox[(wb1[2]>>>16) & 0xff]<<16) ^ (sbox[(wb1[3]>>>8) & 0xff]<<8) ^ (sbox[(wb1[0]) & 0xff]);
		wb2[i++] = (key[r++]) ^ (sbox[(wb1[2]>>>24) & 0xff]<<24) ^ (sbox[(wb1[3]>>>16) & 0xff]<<16) ^ (sbox[(wb1[0]>>>8) & 0xff]<<8) ^ (sbox[(wb1[1]) & 0xff]);
		wb2[i++] = (key[r++]) ^ (sbox[(wb1[3]>>>24) & 0xff]<<24) ^ (sbox[(wb1[0]>>>16) & 0xff]<<16) ^ (sbox[(wb1[1]>>>8) & 0xff]<<8) ^ (sbox[(wb1[2]) & 0xff]);

		i = 0;
		for(int a = 0; a < 4; a++)
		{
			input[i++] = (byte) ((wb2[a]>>>24) & 0xff);
			input[i++] = (byte) ((wb2[a]>>>16) & 0xff);
			input[i++] = (byte) ((wb2[a]>>>8) & 0xff);
			input[i++] = (byte) ((wb2[a]) & 0xff);
		}
	}

}
