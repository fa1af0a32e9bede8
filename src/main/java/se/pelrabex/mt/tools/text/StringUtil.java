/*
 * Turns enum constant names into title-cased words, and formats dates in the default locale's
 * medium date style (with a short time for dateTime), giving an empty string for a null date.
 */
package se.pelrabex.mt.tools.text;

import java.text.DateFormat;
import java.util.Date;

/**
 * Text formatting.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static String enumToString(Enum<?> value) {
        return enumToString(value.name());
    }

    /**
     * @return a constant name as words: "GREAT_BRITAIN" gives "Great Britain"
     */
    public static String enumToString(String name) {
        StringBuilder sb = new StringBuilder();
        // Empty pieces from leading, doubled or trailing underscores are skipped, so "_A__B_"
        // gives "A B" with single spaces.
        for (String word : name.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Each word keeps its first character in upper case and lowers the rest, so "uSA"
            // gives "Usa".
            sb.append(word.substring(0, 1).toUpperCase()).append(word.substring(1).toLowerCase());
        }
        return sb.toString();
    }

    public static String date(Date date) {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String dateTime(Date date) {
        return date == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }
}
