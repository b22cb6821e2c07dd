package androidx.room;

import java.util.concurrent.Callable;

import io.reactivex.Single;

/** Stands in for room-rxjava2's RxRoom (not served): the Single that Room's generated DAO code returns. */
public class RxRoom {
    public static <T> Single<T> createSingle(Callable<? extends T> callable) {
        return Single.fromCallable(callable);
    }
}
