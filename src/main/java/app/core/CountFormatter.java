package app.core;

import java.text.NumberFormat;

public class CountFormatter {
    private static final String ILLEGAL_CHARS = "\\/:*?\"<>|";

    // Count in the digits and grouping of the current locale, e.g. 1234 gives "1,234".
    public static String format(int count) {
        return NumberFormat.getInstance().format(count);
    }

    /**
     * Returns the characters of name that a file name may not hold, each once, in the order met,
     * or "" when there are none.
     */
    public static String findIllegalChars(String name) {
        StringBuilder found = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (ILLEGAL_CHARS.indexOf(c) >= 0 && found.indexOf(String.valueOf(c)) < 0) {
                found.append(c);
            }
        }
        return found.toString();
    }
}
