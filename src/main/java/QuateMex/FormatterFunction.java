package QuateMex;

/**
 * A formatter, written [attr | name(args)] in a template: turns the attribute's value, with the
 * arguments given, into a new value. FormatterBase is the same thing under another name.
 */
abstract class FormatterFunction
{
    public abstract String evaluate(String value, String[] args) throws FunctionException;
}
