package QuateMex;

/** Names derived from class names. */
class ClassNameUtil
{
    /** The name without package or enclosing class: "a.b.Outer$Inner" gives "Inner". */
    static String getSimpleName(String className)
    {
        return className.substring(Math.max(className.lastIndexOf('.'), className.lastIndexOf('$')) + 1);
    }
}
