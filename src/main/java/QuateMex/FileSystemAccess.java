package QuateMex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Access to a file system: its roots and its files opened for random access.
 */
interface FileSystemAccess
{
    File[] listRoots();

    /**
     * Opens (creating if needed) the named file for reading and writing, sized to length bytes.
     */
    RandomAccessFile openRandomAccessFile(String name, long length) throws IOException;
}
