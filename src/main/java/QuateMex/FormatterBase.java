package QuateMex;

/** Another name of FormatterFunction. */
abstract class FormatterBase extends FormatterFunction
{
}
