package app.rx;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import rx.RxTransformers;

public final class RxSchedulers {

    public static Scheduler background() {
        return Schedulers.io();
    }

    /** Work on the io scheduler, results on the main thread. */
    public static <T> RxTransformers.Transformer<T> applySchedulers() {
        return RxTransformers.backgroundToMain();
    }
}
