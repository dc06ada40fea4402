package QuateMex;

/** Names of the API methods (operations, attributes, items, feeds) the engine offers. */
class ApiNameUtil
{
    /**
     * The kind followed by the class's dotted name, e.g. "item:QuateMex.Outer.Inner" for
     * ApiMethodInfo.TYPE_ITEM; an unknown kind counts as an operation, as in ApiMethodInfo.
     */
    static String getFullName(String className, int kind)
    {
        String label = kind == ApiMethodInfo.TYPE_ATTRIBUTE ? "attribute"
            : kind == ApiMethodInfo.TYPE_ITEM ? "item" : kind == ApiMethodInfo.TYPE_FEED ? "feed" : "operation";
        return label + ":" + className.replace('$', '.');
    }
}
