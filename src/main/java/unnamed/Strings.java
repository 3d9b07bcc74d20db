/*
 * Small string helpers that compare characters directly, without regular expressions.
 */
package unnamed;

public final class Strings {
    private Strings() {}

    /** Strips leading and trailing whitespace. */
    public static CharSequence trim(CharSequence s) {
        int start = 0;
        int end = s.length();
        while (start < end && Character.isWhitespace(s.charAt(start))) {
            start++;
        }
        // Stopping at start makes an all-whitespace input give an empty sequence; for example, "
        // a " gives start 2, end 3, "a".
        while (end > start && Character.isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return s.subSequence(start, end);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        // regionMatches returns false, not throwing, when prefix is longer than s.
        return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean contains(CharSequence s, CharSequence part, boolean ignoreCase) {
        String text = s.toString();
        String needle = part.toString();
        // An empty needle matches at i = 0, so the method returns true for it.
        for (int i = 0; i + needle.length() <= text.length(); i++) {
            if (text.regionMatches(ignoreCase, i, needle, 0, needle.length())) {
                return true;
            }
        }
        return false;
    }
}
