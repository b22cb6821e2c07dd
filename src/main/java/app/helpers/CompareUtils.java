/*
 * Compares two ints by value; isEqual simply returns isSame's answer.
 */
package app.helpers;

public class CompareUtils {

    public static boolean isSame(int first, int second) {
        return first == second;
    }

    public static boolean isEqual(int first, int second) {
        return isSame(first, second);
    }
}
