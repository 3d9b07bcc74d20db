package unnamed;

/** String building for index messages. */
public final class StringConcat {
    private StringConcat() {}

    public static String concat(String prefix, int v) {
        return prefix + v;
    }

    /** e.g. (5, 3, "Index > length: ", ", ") gives "Index > length: 5, 3". */
    public static String concatPair(int a, int b, String prefix, String separator) {
        return prefix + a + separator + b;
    }
}
