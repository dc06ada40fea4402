package QuateMex;

import java.io.Flushable;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits an XML text into tokens and hands each to onToken, keeping the path of open elements.
 * The input is a CharSequence or a Reader (null: nothing to read). The target may be an
 * Appendable, which receives the output of write, and a ResultListener, which receives progress
 * (in percent of the input) and log messages (info 2, verbose 3).
 */
class XmlTokenProcessor
{
    static final int TOKEN_TEXT = 1;
    static final int TOKEN_START = 2;
    static final int TOKEN_END = 3;
    static final int TOKEN_MARKUP = 4;
    /** Tokens are only reported. */
    static final int MODE_READ = 1;
    /** Tokens are reported and their text is written to the output. */
    static final int MODE_COPY = 2;
    static final int LEVEL_INFO = 2;
    static final int LEVEL_VERBOSE = 3;

    private static final String ATTRS = "(?:[^>\"']|\"[^\"]*\"|'[^']*')*";
    private static final Pattern TOKEN = Pattern.compile(
        "<!--.*?-->|<!\\[CDATA\\[.*?]]>|<[?!]" + ATTRS + ">|</?[^\\s/>!?]+" + ATTRS + ">|[^<]+|<", Pattern.DOTALL);

    private final Object input;
    private final Object target;
    private final Logger logger;
    private List<String> xpaths = new ArrayList<>();
    private int mode = MODE_READ;
    private final List<String> path = new ArrayList<>();
    private long total;
    private long done;

    XmlTokenProcessor(Object input, Object target)
    {
        this.input = input;
        this.target = target;
        this.logger = target instanceof ResultListener ? new Logger((ResultListener) target, LEVEL_VERBOSE) : null;
    }

    /** Sends messages up to its level to a ResultListener. */
    static final class Logger
    {
        private final ResultListener listener;
        private final int level;

        Logger(ResultListener listener, int level)
        {
            this.listener = listener;
            this.level = level;
        }

        int getLevel()
        {
            return level;
        }

        void log(int messageLevel, String message)
        {
            if (messageLevel <= level)
                listener.onMessage(messageLevel, message);
        }
    }

    /** Whether the current element is one of the XPaths. */
    static final class Match
    {
        private final boolean matched;

        Match(boolean matched)
        {
            this.matched = matched;
        }

        boolean isMatch()
        {
            return matched;
        }
    }

    /** A comma-separated list of element paths such as "/a,/b/c". */
    void setXPaths(String list)
    {
        xpaths = new ArrayList<>();
        for (String x : list.split(","))
            if (!x.trim().isEmpty())
                xpaths.add(x.trim());
    }

    void setProcessingMode(int mode)
    {
        this.mode = mode;
    }

    Logger getLogger()
    {
        return logger;
    }

    void logInfo(String message)
    {
        if (logger != null)
            logger.log(LEVEL_INFO, message);
    }

    void logVerbose(String message)
    {
        if (logger != null)
            logger.log(LEVEL_VERBOSE, message);
    }

    String format(String pattern, String arg)
    {
        return MessageFormat.format(pattern, arg);
    }

    String formatArgs(String pattern, String arg0, String arg1)
    {
        return MessageFormat.format(pattern, arg0, arg1);
    }

    void reportProgress(int percent, int code)
    {
        if (target instanceof ResultListener)
            ((ResultListener) target).onProgress(percent, code);
    }

    /** Counts bytes as processed and reports the share of the input done so far. */
    void addProgress(long bytes, int code)
    {
        done += bytes;
        if (total > 0)
            reportProgress((int) Math.min(100, done * 100 / total), code);
    }

    int getDepth()
    {
        return path.size();
    }

    String getCurrentXPath()
    {
        return "/" + String.join("/", path);
    }

    Match getCurrentMatch()
    {
        return new Match(!path.isEmpty() && xpaths.contains(getCurrentXPath()));
    }

    /** Reads the input and reports its tokens in order, then ends the output. */
    void process()
    {
        String text = readInput();
        total = TextCodec.getBytes(text).length;
        done = 0;
        path.clear();
        Matcher m = TOKEN.matcher(text);
        while (m.find())
        {
            String t = m.group();
            if (t.length() < 2 || t.charAt(0) != '<')
                onToken(TOKEN_TEXT, null, t, null, null);
            else if (t.startsWith("<!") || t.startsWith("<?"))
                onToken(t.startsWith("<![CDATA[") ? TOKEN_TEXT : TOKEN_MARKUP, null, t, null, null);
            else if (t.charAt(1) == '/')
            {
                String name = t.substring(2, t.length() - 1).trim();
                onToken(TOKEN_END, name, t, null, prefix(name));
                if (!path.isEmpty())
                    path.remove(path.size() - 1);
            }
            else
            {
                String name = t.substring(1).split("[\\s/>]", 2)[0];
                path.add(name);
                onToken(TOKEN_START, name, t, null, prefix(name));
                if (t.endsWith("/>"))
                {
                    onToken(TOKEN_END, name, "", null, prefix(name));
                    path.remove(path.size() - 1);
                }
            }
        }
        endOutput();
    }

    private static String prefix(String name)
    {
        int i = name.indexOf(':');
        return i < 0 ? "" : name.substring(0, i);
    }

    private String readInput()
    {
        if (!(input instanceof Reader))
            return input == null ? "" : input.toString();
        StringWriter w = new StringWriter();
        try
        {
            ((Reader) input).transferTo(w);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return w.toString();
    }

    /**
     * One token: its id, the element name (start and end tags), its literal text, the attribute
     * name (none here) and the prefix of the element name. In MODE_COPY the text is written.
     */
    protected void onToken(int tokenId, String tagName, String literal, String attributeName, String nameSpace)
    {
        if (mode == MODE_COPY && !literal.isEmpty())
            write(0, literal);
    }

    /** Appends text to the target when it is an Appendable; the processor writes to channel 0. */
    protected void write(int channel, String text)
    {
        if (target instanceof Appendable)
        {
            try
            {
                ((Appendable) target).append(text);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Flushes the target when it can be flushed. */
    protected void endOutput()
    {
        if (target instanceof Flushable)
        {
            try
            {
                ((Flushable) target).flush();
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
    }
}
