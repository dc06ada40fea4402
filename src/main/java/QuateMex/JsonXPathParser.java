/*
 * Recursive-descent JSON parser over one string, with pos as the cursor that value, skip, expect
 * and string share. parse must run before select, hasXPath or getXText; it builds a Node tree
 * rooted at "json" when buildDom is set and reports each element to the listener as it is read.
 * select walks that tree one path step at a time, and getXText reads the first match for the path
 * stored by setXPath.
 */
package QuateMex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses JSON. The root value is the element "json", every object member an element named by its
 * key and every array item an element named "". With a DOM the elements are addressed by paths
 * like /json/error/ ("*" matches any name); with a listener they are streamed as events.
 */
public class JsonXPathParser
{
  /** One element; text is a scalar's text (JSON null gives null), raw its JSON source. */
  static class Node
  {
    String name;
    String text;
    String raw;
    boolean array;
    List<Node> children;

    Node(String name)
    {
      this.name = name;
    }
  }

  private boolean buildDom = true;
  private ParserEventListener listener;
  private Node root;
  private String xpath;
  private String src;
  private int pos;

  public void setBuildDom(boolean buildDom)
  {
    this.buildDom = buildDom;
  }

  public void setListener(ParserEventListener listener)
  {
    this.listener = listener;
  }

  public void parse(String text) throws FunctionException
  {
    src = text;
    pos = 0;
    // Cleared before parsing so a failed parse leaves no earlier tree behind.
    root = null;
    Node value = value("json");
    // Only whitespace may follow the root value; "1 2" fails here.
    if (skip() < src.length())
      throw error("unexpected text after the value");
    if (buildDom)
      root = value;
  }

  Node getRoot()
  {
    return root;
  }

  /** The elements at the path, in document order. */
  List<Node> select(String path)
  {
    // A nameless top node holding the root lets the first step match "json".
    Node top = new Node(null);
    top.children = root == null ? List.of() : List.of(root);
    List<Node> found = List.of(top);
    // Empty steps are skipped, so "/json/error/" is the two steps json and error and yields the
    // root's members named error.
    for (String step : path.split("/"))
    {
      if (step.isEmpty())
        continue;
      List<Node> next = new ArrayList<>();
      for (Node n : found)
        if (n.children != null)
          for (Node c : n.children)
            if (step.equals("*") || step.equals(c.name))
              next.add(c);
      found = next;
    }
    return found;
  }

  public boolean hasXPath(String path)
  {
    return !select(path).isEmpty();
  }

  public void setXPath(String path)
  {
    xpath = path;
  }

  /** The text of the element at the current path: a scalar's text, an object's or array's JSON. */
  public String getXText() throws FunctionException
  {
    List<Node> found = select(xpath);
    if (found.isEmpty())
      throw new FunctionException("JsonError", "No element at [" + xpath + "].");
    Node n = found.get(0);
    return n.children != null ? n.raw : n.text;
  }

  private Node value(String name) throws FunctionException
  {
    if (listener != null)
      listener.pushElement(name);
    Node n = new Node(name);
    int start = skip();
    char c = start < src.length() ? src.charAt(start) : 0;
    if (c == '{' || c == '[')
    {
      n.array = c == '[';
      n.children = new ArrayList<>();
      // Moves past the opening bracket; a closing bracket right after it gives an empty container.
      pos++;
      if (skip() < src.length() && src.charAt(pos) == (n.array ? ']' : '}'))
        pos++;
      else
        do
        {
          String key = "";
          if (!n.array)
          {
            if (skip() >= src.length() || src.charAt(pos) != '"')
              throw error("a member name expected");
            key = string();
            expect(':');
          }
          Node child = value(key);
          // Without a DOM the children list stays empty but non-null, so the node still counts as
          // a container.
          if (buildDom)
            n.children.add(child);
        } while (expect(',', n.array ? ']' : '}') == ',');
    }
    else if (c == '"')
    {
      n.text = string();
      if (listener != null)
        listener.appendText(("\"" + n.text + "\"").getBytes(StandardCharsets.UTF_8));
    }
    else
    {
      // Scans a run of number and literal characters, then the regex decides: "-12.5e3" passes,
      // while "tru" and "01" fail.
      while (pos < src.length() && "+-.0123456789eEtruefalsn".indexOf(src.charAt(pos)) >= 0)
        pos++;
      n.text = src.substring(start, pos);
      if (!n.text.matches("true|false|null|-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?"))
        throw error("a value expected");
      if (listener != null)
        listener.appendText(n.text.getBytes(StandardCharsets.UTF_8));
      if (n.text.equals("null"))
        n.text = null;
    }
    // Source slice from the value's first character, so containers keep their brackets and strings
    // their quotes.
    n.raw = src.substring(start, pos);
    if (listener != null)
      listener.popElement(name);
    return n;
  }

  private int skip()
  {
    while (pos < src.length() && Character.isWhitespace(src.charAt(pos)))
      pos++;
    return pos;
  }

  /**
   * Returns the character found, so the container loop can tell a comma (another item follows)
   * from the closing bracket.
   */
  private char expect(char... allowed) throws FunctionException
  {
    char c = skip() < src.length() ? src.charAt(pos) : 0;
    if (new String(allowed).indexOf(c) < 0 || c == 0)
      throw error("'" + new String(allowed) + "' expected");
    pos++;
    return c;
  }

  private String string() throws FunctionException
  {
    StringBuilder sb = new StringBuilder();
    pos++;
    while (pos < src.length())
    {
      char c = src.charAt(pos++);
      if (c == '"')
        return sb.toString();
      if (c != '\\')
        sb.append(c);
      else if (pos < src.length())
      {
        char e = src.charAt(pos++);
        int i = "\"\\/bfnrt".indexOf(e);
        if (i >= 0)
          sb.append("\"\\/\b\f\n\r\t".charAt(i));
        else if (e == 'u' && pos + 4 <= src.length())
        {
          try
          {
            sb.append((char) Integer.parseInt(src.substring(pos, pos + 4), 16));
          }
          catch (NumberFormatException ex)
          {
            throw error("a bad \\u escape");
          }
          pos += 4;
        }
        else
          throw error("a bad escape");
      }
    }
    // Reached when input ends before the closing quote, including right after a trailing
    // backslash.
    throw error("an unterminated string");
  }

  private FunctionException error(String what)
  {
    return new FunctionException("JsonError", "Invalid JSON at position " + pos + ": " + what + ".");
  }
}
