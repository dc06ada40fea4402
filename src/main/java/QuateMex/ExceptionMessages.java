/*
 * Gives an exception's message through StringUtil.exceptionMessage and adds nothing of its own.
 */
package QuateMex;

class ExceptionMessages
{
    static String describe(Exception e)
    {
        return StringUtil.exceptionMessage(e);
    }
}
