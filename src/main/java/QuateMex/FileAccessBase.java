package QuateMex;

/**
 * The base of the file system accesses.
 */
abstract class FileAccessBase implements FileSystemAccess
{
}
