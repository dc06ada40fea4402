package QuateMex;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Describes one zip entry: name, compression, sizes, encryption settings and timestamps.
 */
public class ZipEntryRecord
{
	// The constants below contain the numeric values for various
	// options used in processing zip entries.
	public static final int COMPRESSION_STORED = 0;
	public static final int COMPRESSION_DEFLATED = 8;
	public static final int COMPRESSION_DEFLATED64 = 9;
	public static final int COMPRESSION_PPMD = 98;
	public static final int COMPRESSION_BZIP2 = 12;
	public static final int ENCRYPTION_AES_ID = 99;
	public static final int FLAG_ENCRYPTED = 1;
	public static final int FLAG_DATA_DESCRIPTOR = 2;
	public static final int FLAG_STRONG_ENCRYPTION = 4;
	public static final int FLAG_RESERVED_16 = 16;
	public static final int FLAG_RESERVED_32 = 32;
	public static final int FLAG_UTF8_CENTRAL = 32;
	public static final int NO_VALUE = -1;
	public static final int VERSION_10 = 10;
	public static final int VERSION_20 = 20;
	public static final int VERSION_45 = 45;
	public static final int AES_STRENGTH_128 = 1;
	public static final int AES_STRENGTH_192 = 2;
	public static final int AES_STRENGTH_256 = 3;
	public static final int ENCRYPTION_NONE = 0;
	public static final int AES_VERSION_1 = 1;
	public static final int AES_VERSION_2 = 2;
	public static final int ENCRYPTION_STRONG = 1;
	public static final int ENCRYPTION_AES = 2;

	private String name;
	private int compressionMethod;
	private int compressionLevel;
	private long crc;
	private long compressedSize;
	private long size;
	private boolean encrypted;
	private boolean dataDescriptorRequired;
	private boolean utf8;
	private byte[] salt;
	private int versionNeeded;
	private int externalAttributes;
	public long localHeaderOffset;
	private boolean forceZip64;
	private String comment;
	private int flags;
	private boolean zip64Format;
	private byte[] extraField ;
	private String encodedData;
	private String password;
	private int internalAttributes;
	private int dataStatus;
	private long lastModifiedTime;
	private int encryptionMode;
	private int aesStrength;

	private int dosTime;

	private int aesVersion;

	public ZipEntryRecord(String name)
	{
		this.password = "";
		this.encodedData = "";
		this.aesStrength = 0;
		this.flags = 0;
		this.encryptionMode = ENCRYPTION_NONE;
		this.compressionMethod = COMPRESSION_DEFLATED;
		this.compressionLevel = 4;
		this.dataStatus = 0;
		// NO_VALUE marks the CRC, the sizes and the header offset as not yet known.
		this.crc = NO_VALUE;
		this.compressedSize = NO_VALUE;
		this.size = NO_VALUE;
		this.dataDescriptorRequired = false;
		this.encrypted = false;
		this.utf8 = false;
		this.forceZip64 = false;
		this.lastModifiedTime = 0;
		this.dosTime = 0;
		this.versionNeeded = VERSION_20;
		this.zip64Format = false;
		this.extraField = new byte[0];
		this.salt = null;
		this.comment = "";
		this.localHeaderOffset = NO_VALUE;
		this.externalAttributes = NO_VALUE;
		this.aesVersion = 0;
		this.internalAttributes = NO_VALUE;

		this.name = name;
	}

	public boolean isZip64Format() {
		return zip64Format;
	}

	public void setZip64Format(boolean zip64Format) {
		this.zip64Format = zip64Format;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCompressionMethod() {
		return compressionMethod;
	}

	public void setCompressionMethod(int compressionMethod) {
		this.compressionMethod = compressionMethod;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	/**
	 * In AES mode the reported method is ENCRYPTION_AES_ID. The real compression method stays in
	 * compressionMethod and goes into the AES extra field.
	 */
	public int getEffectiveMethod()
	{
		int method = this.compressionMethod;
		if (isAesEncrypted())
			method = ZipEntryRecord.ENCRYPTION_AES_ID;

		return method;
	}

	public long getCrc() {
		return crc;
	}

	public void setCrc(long crc) {
		this.crc = crc;
	}

	public boolean isForceZip64() {
		return forceZip64;
	}

	public void setForceZip64(boolean forceZip64) {
		this.forceZip64 = forceZip64;
	}

	public long getCompressedSize() {
		return compressedSize;
	}

	public void setCompressedSize(long compressedSize) {
		this.compressedSize = compressedSize;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * Only ENCRYPTION_AES counts here; ENCRYPTION_STRONG is covered by hasAesStrength.
	 */
	public boolean isAesEncrypted() {
		return (encryptionMode==ENCRYPTION_AES );
	}

	public boolean isAesVersion2()
	{
		return (encryptionMode == ENCRYPTION_AES && aesVersion == AES_VERSION_2);
	}

	/**
	 * True when the entry is encrypted and no AES mode is selected.
	 */
	public boolean isTraditionalEncrypted()
	{
		return ( encrypted  && encryptionMode==ENCRYPTION_NONE );
	}

	public void setAesEncrypted(boolean aesEncrypted) {
		encryptionMode = aesEncrypted ? ENCRYPTION_AES : ENCRYPTION_NONE;
	}

	public boolean isAnyAesEncryption()
	{
		return isAesEncrypted() || hasAesStrength();
	}

	/**
	 * True only in ENCRYPTION_STRONG with a strength of 1, 2 or 3.
	 */
	public boolean hasAesStrength() {
		return (encryptionMode==ENCRYPTION_STRONG) && (aesStrength == AES_STRENGTH_128 || aesStrength == AES_STRENGTH_192 || aesStrength == AES_STRENGTH_256);
	}

	/**
	 * Switches to AES encryption and sets the AES strength based on a value.
	 * @param strength - integer, 1 to 3, otherwise the strength is left unchanged.
     */
	public void setAesStrength(int strength)
	{
		this.encryptionMode = ENCRYPTION_AES;
		if (strength == AES_STRENGTH_128)
			aesStrength = AES_STRENGTH_128;
		else if (strength == AES_STRENGTH_192)
			aesStrength = AES_STRENGTH_192;
		else if (strength == AES_STRENGTH_256)
			aesStrength = AES_STRENGTH_256;
	}

	public int getAesStrength() {
		return aesStrength;
	}

	/**
	 * Sets the AES strength code without changing the encryption mode.
	 * @param strength any strength code
     */
	public void setAesStrengthCode(int strength) {
		aesStrength = strength;
	}

	public boolean isDataDescriptorRequired() {
		return dataDescriptorRequired;
	}

	public void setDataDescriptorRequired(boolean dataDescriptorRequired) {
		this.dataDescriptorRequired = dataDescriptorRequired;
	}

    public byte[] getSalt() {
		return salt;
	}

	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEncodedData( String encodedData )
	{
		this.encodedData = encodedData;
	}

	/**
	 * An empty encodedData gives an empty array whatever the password. An empty password means
	 * decoding without decryption.
	 */
	public byte[] decodeData() throws CodecException
	{
		if (encodedData.equals(""))
			return new byte[0];

		if (password.equals(""))
			return EncodingUtil.decode(encodedData);
		else
			return EncodingUtil.decrypt(encodedData, password);
	}

	public void setInternalAttributes(int value)
	{
		internalAttributes = value;
	}

	public int getInternalAttributes() {
		return internalAttributes;
	}

	public byte[] getExtraField() {
		return extraField;
	}

	public void setExtraField(byte[] extraField) {
		this.extraField = extraField;
	}

	public int getExternalAttributes() {
		return externalAttributes;
	}

	public void setExternalAttributes(int externalAttributes) {
		this.externalAttributes = externalAttributes;
	}

	public long getLocalHeaderOffset() {
		return localHeaderOffset;
	}

	public void setLocalHeaderOffset(long offset) {
		this.localHeaderOffset = offset;
		// Offsets of 0xFFFFFFFF and above switch the entry to zip64, which also makes
		// getVersionNeeded return 45. A later smaller offset does not switch it back.
		if ( localHeaderOffset > 0xfffffffeL )
			setZip64Format( true );
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void addFlags(int flag) {
		this.flags |= flag;
	}

	public boolean isUtf8() {
		return utf8;
	}

	public void setUtf8(boolean utf8) {
		this.utf8 = utf8;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getVersionNeeded() {
		// Zip64 overrides the stored version.
		if (zip64Format)
			return VERSION_45;
		return versionNeeded;
	}

	public void setVersionNeeded(int versionNeeded) {
		this.versionNeeded = versionNeeded;
	}

	public int getDataStatus() {
		return dataStatus;
	}

	public void setDataStatus(int dataStatus) {
		this.dataStatus = dataStatus;
	}

	public void parseAesExtraField(byte[] extraData) throws IOException
	{
		// Expects exactly 7 bytes. The version short at 0 must be 1 or 2, the strength byte is at
		// 4 and the compression method short is at 5. The short at 2 is read and discarded.
		if (extraData.length != 7)
			throw new IOException("AES: Unrecognized format for extra data.");

		aesVersion = ByteUtil.readShort(extraData, 0);
		if (aesVersion!=AES_VERSION_1 && aesVersion!=AES_VERSION_2)
			throw new IOException("AES: Unknown specification. [" + aesVersion + "]");

		ByteUtil.readShort(extraData, 2);
		aesStrength = extraData[4];
		setCompressionMethod(ByteUtil.readShort(extraData, 5));
	}

	/**
	 * Reads the encryption mode and AES strength from a header block.
	 * @param data header bytes
     */
	public void parseAesVendorField(byte[] data) throws IOException
	{
		int version = ByteUtil.readShort(data, 0);
		int algorithmId = ByteUtil.readShort(data, 2);
		ByteUtil.readShort(data, 4);
		ByteUtil.readShort(data, 6);

		// Other versions leave mode and strength unchanged. The algorithm ids 0x660E, 0x660F and
		// 0x6610 select AES-128, AES-192 and AES-256.
		if( version==2 )
		{
			this.encryptionMode = ZipEntryRecord.ENCRYPTION_STRONG;
			if ( algorithmId == 0x660E )
				this.aesStrength = ZipEntryRecord.AES_STRENGTH_128;
			else
			if ( algorithmId == 0x660F )
				this.aesStrength = ZipEntryRecord.AES_STRENGTH_192;
			else
			if ( algorithmId == 0x6610 )
				this.aesStrength = ZipEntryRecord.AES_STRENGTH_256;
		}
	}

	/**
	 * Appends the AES extra data field to the extra field of the record.
	 * @throws IOException
	 */
	public void writeAesExtraField() throws IOException
	{
		// Eleven bytes, with the strength at 8 and the compression method at 9 and 10, low byte
		// first.
		byte[] aesField = new byte[11];
		aesField[0] = 1;
		aesField[1] = (byte) 0x99;
		aesField[2] = 7;
		aesField[3] = 0;
		aesField[4] = AES_VERSION_2;
		aesField[5] = 0;
		aesField[6] = 65;
		aesField[7] = 69;
		aesField[8] = (byte) aesStrength;
		aesField[9] = (byte) (compressionMethod & 0xff);
		aesField[10] = (byte) ((compressionMethod >> 8) & 0xff);

		// Appended after any existing extra data, so calling this twice adds the field twice.
		byte[] newExtraField = new byte[extraField.length + aesField.length];
		System.arraycopy(extraField, 0, newExtraField, 0, extraField.length);
		System.arraycopy(aesField, 0, newExtraField, extraField.length, aesField.length);
		extraField = newExtraField;
	}

	/**
	 * Returns the modification time in MS DOS format, or 0 before 1980.
	 * @return DOS time
     */
	public int getDosTime()
	{
		// A value set through setDosTime takes precedence over lastModifiedTime.
		if( dosTime!=0 )
			return dosTime;

		Calendar c = new GregorianCalendar();
		c.setTime(new Date( lastModifiedTime ));

		// DOS time cannot hold years before 1980.
		if (c.get(Calendar.YEAR) < 1980) {
			return 0;
		}

		// From high to low bits: year minus 1980 (7 bits), month 1 to 12, day, hour, minute, and
		// seconds halved. So 59 seconds is stored as 29 and reads back as 58. Fields come from the
		// default time zone.
		return ((c.get(Calendar.YEAR) - 1980) & 0x7F) << 25
				| ((c.get(Calendar.MONTH) + 1) << 21)
				| (c.get(Calendar.DAY_OF_MONTH) << 16)
				| (c.get(Calendar.HOUR_OF_DAY) << 11)
				| (c.get(Calendar.MINUTE) << 5)
				| (c.get(Calendar.SECOND) >> 1);
	}

	public void updateTimeToNow()
	{
		// Clearing dosTime makes getDosTime recompute from the new time.
		this.dosTime = 0;
		lastModifiedTime = new Date().getTime();
	}

	/**
	 * Set last modified time.
	 * Sets currently set dos time to "null".
	 * @param lastModTime milliseconds since the epoch
     */
	public void setLastModifiedTime( long lastModTime )
	{
		this.dosTime = 0;
		this.lastModifiedTime = lastModTime;
	}

	/**
	 * Overrides time set in MS DOS format.
	 * @param dosTime time in MS DOS format
     */
	public void setDosTime( int dosTime )
	{
		this.dosTime = dosTime;
	}

	public long getLastModifiedTime()
	{
		// When a DOS time is set it is converted back, so precision is two seconds.
		return dosTime!=0 ? convertDosTime( dosTime ) : lastModifiedTime;
	}

	/**
	 * Inverse of the packing in getDosTime, in the default time zone. The month is stored 1-based
	 * but Calendar counts from 0.
	 */
	public long convertDosTime( int dosTime )
	{
		int sec = 2 * (dosTime & 0x1f);
		int min = (dosTime >>> 5) & 0x3F;
		int hrs = (dosTime >>> 11) & 0x1F;
		int day = (dosTime >>> 16) & 0x1F;
		int mon = ((dosTime >>> 21) & 0xF) - 1;
		int year = ((dosTime >>> 25) & 0x7F) + 1980;

		Calendar cal = new GregorianCalendar( year,mon,day,hrs,min,sec);
		return cal.getTime().getTime();
	}
}
