package QuateMex;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Appends log lines (time, level, message) to one file. One instance per path, shared by all
 * callers, so lines of concurrent writers do not interleave.
 */
public class FileLogger
{
  private static final ConcurrentHashMap<String, FileLogger> loggers = new ConcurrentHashMap<>();
  private final String path;

  private FileLogger(String path)
  {
    this.path = path;
  }

  public static FileLogger forFile(String path)
  {
    return loggers.computeIfAbsent(path, FileLogger::new);
  }

  public synchronized void log(int level, String message)
  {
    try (Writer w = new FileWriter(path, true))
    {
      w.write(DateValue.now().format("yyyy-MM-dd HH:mm:ss.fff") + " [" + level + "] " + message + System.lineSeparator());
    }
    catch (IOException ex)
    {
      // A log that cannot be written must not fail the operation being logged.
      System.err.println("Cannot write log file " + path + ": " + ex.getMessage());
    }
  }
}
