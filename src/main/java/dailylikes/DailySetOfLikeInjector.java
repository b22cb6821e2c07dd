/*
 * Assigns the given ViewModelProvider to the viewModelProvider field of a DailySetOfLikeActivity;
 * the method only sets the field.
 */
package dailylikes;

import androidx.lifecycle.ViewModelProvider;

import com.mingle.twine.activities.feedusers.DailySetOfLikeActivity;

public final class DailySetOfLikeInjector {
    public static void inject(DailySetOfLikeActivity instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
