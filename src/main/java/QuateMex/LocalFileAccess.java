/*
 * Local disk access: lists the filesystem roots and opens a read-write file, created if absent,
 * truncated or extended to the requested length and positioned at that length.
 */
package QuateMex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LocalFileAccess extends FileAccessBase implements FileSystemAccess
{

	@Override
	public File[] listRoots()
	{
		return File.listRoots();
	}

	@Override
	public RandomAccessFile openRandomAccessFile(String name, long length) throws IOException
	{
		RandomAccessFile file = new RandomAccessFile(name, "rw");

		file.seek(length);
		file.setLength(length);

		return file;
	}

}
