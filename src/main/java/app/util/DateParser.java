package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates in the server's form, ISO 8601 with the zone offset. */
public class DateParser {

    /** Full years from a birthday ("yyyy-MM-dd", optionally with a time) to today; 0 when unreadable. */
    public static int getAge(String birthday) {
        try {
            java.time.LocalDate date = java.time.LocalDate.parse(birthday.substring(0, 10));
            return java.time.Period.between(date, java.time.LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(date);
    }

    /** The date in the server's form, or null when the text is not one. */
    public static Date parse(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(text);
        } catch (java.text.ParseException e) {
            return null;
        }
    }
}
