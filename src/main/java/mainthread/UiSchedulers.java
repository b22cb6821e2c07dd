/*
 * Hands out RxAndroid's main-thread scheduler for observeOn calls that must deliver on the UI
 * thread.
 */
package mainthread;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class UiSchedulers {

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
