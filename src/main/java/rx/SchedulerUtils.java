package rx;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class SchedulerUtils {

    public static Scheduler io() {
        return Schedulers.io();
    }

    /** Work on the io scheduler, results on the main thread. */
    public static <T> RxTransformers.Transformer<T> ioToMain() {
        return RxTransformers.backgroundToMain();
    }
}
