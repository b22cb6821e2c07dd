/*
 * Converts dp to pixels by screen density: 10 dp at density 2.0 is 20.
 */
package app.helpers;

import android.content.Context;

public class DensityUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
