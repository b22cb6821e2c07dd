package widgets;

import android.view.View;

/** Click wiring for views that only need to run an action. */
public class ClickUtils {

    public static void setOnClick(View view, Runnable action) {
        view.setOnClickListener(v -> action.run());
    }
}
