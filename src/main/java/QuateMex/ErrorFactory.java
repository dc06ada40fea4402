package QuateMex;

/** Makes the errors functions throw. */
class ErrorFactory
{
    static FunctionException create(String code, String message)
    {
        return new FunctionException(code, message);
    }
}
