/*
 * Returns new arrays instead of changing the input: append adds one slot at the end, and remove
 * drops every match, e.g. removing 3 from [3,5,3] gives [5].
 */
package app.helpers;

import java.util.Arrays;

/** Small helpers for id arrays. */
public class ArrayUtils {

    public static int[] append(int[] array, int value) {
        int[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = value;
        return result;
    }

    public static boolean contains(int[] array, int value) {
        // A null array contains nothing.
        if (array != null) {
            for (int v : array) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int[] remove(int[] array, int value) {
        return Arrays.stream(array).filter(v -> v != value).toArray();
    }
}
