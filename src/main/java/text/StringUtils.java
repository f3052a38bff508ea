/*
 * Provides whitespace-aware checks and substring helpers over CharSequence and String.
 */
package text;

/** String helpers; whitespace is what Character.isWhitespace or isSpaceChar accepts. */
public final class StringUtils {

    static boolean isSpace(char c) {
        // isSpaceChar adds Unicode space separators such as the no-break space U+00A0, which
        // isWhitespace rejects.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    public static boolean isBlank(CharSequence s) {
        for (int i = 0; i < s.length(); i++) {
            if (!isSpace(s.charAt(i))) {
                return false;
            }
        }
        // An empty sequence counts as blank, since no character fails the test.
        return true;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String trim(CharSequence s) {
        int start = 0;
        int end = s.length();
        while (start < end && isSpace(s.charAt(start))) {
            start++;
        }
        // Stopping at start keeps an all-space input from crossing over, so it yields "". Example:
        // "  ab " gives "ab".
        while (end > start && isSpace(s.charAt(end - 1))) {
            end--;
        }
        return s.subSequence(start, end).toString();
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        // regionMatches returns false when prefix is longer than s, instead of throwing.
        return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    /** The part before the first delimiter, or all of s when there is none. */
    public static String substringBefore(String s, String delimiter) {
        int index = s.indexOf(delimiter);
        // Example: "a@b@c" with "@" gives "a" here, and substringAfter gives "b@c".
        return index == -1 ? s : s.substring(0, index);
    }

    /** The part after the first delimiter, or all of s when there is none. */
    public static String substringAfter(String s, String delimiter) {
        int index = s.indexOf(delimiter);
        return index == -1 ? s : s.substring(index + delimiter.length());
    }

    public static boolean contains(CharSequence s, CharSequence part) {
        return s.toString().contains(part);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls count as equal; a null and a string do not.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
