/*
 * Thin accessors for RxJava's shared io scheduler, for blocking work, and its computation
 * scheduler, for CPU-bound work.
 */
package scheduling;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class BackgroundSchedulers {

    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler computation() {
        return Schedulers.computation();
    }
}
