/*
 * Tests pieces of the ZIP handling one at a time. It covers DOS timestamp packing and the switch
 * to Zip64 on ZipEntryRecord, writing and reading the AES extra field and the strong-encryption
 * vendor field, and decoding Base64 entry data with and without an RC2 password. It also checks
 * that ZipCallbackAdapter forwards data and messages to a DataCallback, and that LocalFileAccess
 * opens a file set to the asked length.
 */
package QuateMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipPartsTest
{
    @Test
    void dosTimeRoundTripAndZip64Switch()
    {
        ZipEntryRecord r = new ZipEntryRecord("a.txt");
        long t = new GregorianCalendar(2021, 5, 15, 13, 45, 58).getTimeInMillis();
        r.setLastModifiedTime(t);
        int dos = r.getDosTime();
        // The DOS fields packed by hand: 2021 - 1980 = 41 at bit 25, June as 6 at bit 21
        // (GregorianCalendar months start at 0), day 15, hour 13, minute 45, and 58 / 2 = 29 for
        // the seconds. Even seconds make the round trip exact.
        assertEquals(41 << 25 | 6 << 21 | 15 << 16 | 13 << 11 | 45 << 5 | 29, dos);
        ZipEntryRecord back = new ZipEntryRecord("b");
        back.setDosTime(dos);
        assertEquals(t, back.getLastModifiedTime());
        r.setLastModifiedTime(new GregorianCalendar(1979, 11, 31).getTimeInMillis());
        // 31 December 1979 is before the 1980 DOS epoch, so it packs to 0.
        assertEquals(0, r.getDosTime());

        // 0xFFFFFFFE still fits the 32-bit header field, so version 20 is enough. 0xFFFFFFFF turns
        // on Zip64, and the version stays 45 even after the offset drops back to 10.
        r.setLocalHeaderOffset(0xFFFFFFFEL);
        assertEquals(20, r.getVersionNeeded());
        r.setLocalHeaderOffset(0xFFFFFFFFL);
        assertTrue(r.isZip64Format());
        r.setLocalHeaderOffset(10);
        assertEquals(45, r.getVersionNeeded());
    }

    @Test
    void aesExtraFieldWrittenThenParsed() throws IOException
    {
        ZipEntryRecord w = new ZipEntryRecord("a");
        w.setAesStrength(ZipEntryRecord.AES_STRENGTH_256);
        w.setCompressionMethod(ZipEntryRecord.COMPRESSION_BZIP2);
        w.writeAesExtraField();
        byte[] extra = w.getExtraField();
        // 99 is the method number that marks an AES-encrypted entry. The real method (12, BZIP2)
        // moves into the extra field, which has header id 0x9901 and 7 data bytes.
        assertEquals(99, w.getEffectiveMethod());
        assertEquals(0x9901, ByteUtil.readShort(extra, 0));
        assertEquals(7, ByteUtil.readShort(extra, 2));

        ZipEntryRecord r = new ZipEntryRecord("a");
        // Bytes 4 to 10 are the 7 data bytes after the id and size; parsing them gives back
        // strength 3 (256-bit) and method 12.
        r.parseAesExtraField(Arrays.copyOfRange(extra, 4, 11));
        assertEquals(3, r.getAesStrength());
        assertEquals(12, r.getCompressionMethod());
        // Fewer than 7 bytes are refused, and so is a 7-byte field with other content.
        assertThrows(IOException.class, () -> r.parseAesExtraField(new byte[6]));
        assertThrows(IOException.class, () -> r.parseAesExtraField(new byte[] {3, 0, 65, 69, 1, 8, 0}));

        // the strong-encryption algorithm ids 0x660E/0x660F/0x6610 select 128/192/256
        for (int[] c : new int[][] {{0x0E, 1}, {0x0F, 2}, {0x10, 3}})
        {
            ZipEntryRecord v = new ZipEntryRecord("v");
            v.parseAesVendorField(new byte[] {2, 0, (byte) c[0], 0x66, 0, 1, 0, 0});
            assertTrue(v.hasAesStrength());
            assertEquals(c[1], v.getAesStrength());
        }
    }

    @Test
    void decodeDataWithAndWithoutPassword() throws Exception
    {
        byte[] plain = "entry data".getBytes(StandardCharsets.UTF_8);
        ZipEntryRecord r = new ZipEntryRecord("a");
        // With no encoded data set, decoding gives an empty array rather than throwing.
        assertEquals(0, r.decodeData().length);
        r.setEncodedData(Base64.getEncoder().encodeToString(plain));
        assertArrayEquals(plain, r.decodeData());

        byte[] key = new byte[16], iv = new byte[8];
        HashKeyDeriver d = new HashKeyDeriver();
        d.setSecret("secret".getBytes(StandardCharsets.UTF_8));
        // The key and IV are derived from the secret, so decodeData with the same password can
        // derive them again and undo the RC2 encryption with 128 effective bits.
        d.fill(key, iv);
        r.setEncodedData(Base64.getEncoder().encodeToString(Rc2Crypto.encrypt(plain, key, iv, 128)));
        r.setPassword("secret");
        assertArrayEquals(plain, r.decodeData());
        r.setPassword("wrong");
        // A wrong password, or text that is not Base64, both end in CodecException.
        assertThrows(CodecException.class, r::decodeData);
        r.setPassword("");
        r.setEncodedData("not*base64");
        assertThrows(CodecException.class, r::decodeData);
    }

    @Test
    void callbackAdapterForwardsToDataCallback()
    {
        List<String> seen = new ArrayList<>();
        DataCallback cb = new DataCallback()
        {
            public void handleData(String id, byte[] data, String mime, String name, String size, boolean[] c)
            {
                seen.add(id + "|" + new String(data, StandardCharsets.UTF_8) + "|" + mime + "|" + name + "|" + size);
            }

            public void handleMessage(String id, String message)
            {
                seen.add(id + "|" + message);
            }
        };
        ZipCallbackAdapter a = new ZipCallbackAdapter(cb, new java.io.ByteArrayOutputStream());
        a.onData("xy".getBytes(StandardCharsets.UTF_8), "text/plain", "f.txt", "2", new boolean[1]);
        a.forwardEntryData("z".getBytes(StandardCharsets.UTF_8), "m", "g", "1", new boolean[1]);
        a.onMessage("done");
        // Each forwarded line starts with "|", so the adapter passes an empty id. Data from onData
        // and forwardEntryData reach handleData alike, and messages reach handleMessage.
        assertEquals(List.of("|xy|text/plain|f.txt|2", "|z|m|g|1", "|done"), seen);
        // An adapter built on something other than a DataCallback, with no stream, takes a message
        // without throwing.
        new ZipCallbackAdapter("no callback", null).onMessage("ignored");
    }

    @Test
    void localFileAccessOpensFileOfAskedLength(@TempDir File dir) throws IOException
    {
        String name = new File(dir, "part.bin").getPath();
        LocalFileAccess fs = new LocalFileAccess();
        try (RandomAccessFile f = fs.openRandomAccessFile(name, 1000))
        {
            assertEquals(1000, f.length());
            // The file is sized to the asked length and the pointer starts at its end.
            assertEquals(1000, f.getFilePointer());
        }
        try (RandomAccessFile f = fs.openRandomAccessFile(name, 10))
        {
            // Opening the existing 1000-byte file with 10 cuts it down to 10.
            assertEquals(10, f.length());
        }
    }
}
