package QuateMex;

/**
 * Marks a formatter or function that describes itself in an &lt;rsb:info&gt; text (getInfo() or
 * describeFunction(), as each one names it).
 */
interface InfoFunction
{
}
