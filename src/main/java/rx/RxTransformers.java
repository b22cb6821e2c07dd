/*
 * One Transformer object can be passed to compose() on an Observable, Flowable, Single, Maybe or
 * Completable. Each apply adds subscribeOn(io) and then, if a scheduler was given, observeOn with
 * it. backgroundToMain passes Android's main-thread scheduler. backgroundOnly passes null, so
 * results stay on io threads.
 */
package rx;

import org.reactivestreams.Publisher;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Transformers that run a stream's work on the io scheduler. */
public final class RxTransformers {

    /** Work on the io scheduler, results on the main thread. */
    public static <T> Transformer<T> backgroundToMain() {
        // A new instance per call; T is inferred from the stream it is composed into.
        return new Transformer<>(AndroidSchedulers.mainThread());
    }

    /** Work and results on the io scheduler. */
    public static <T> Transformer<T> backgroundOnly() {
        // Null here means observeOn is skipped, not that a scheduler is missing.
        return new Transformer<>(null);
    }

    /** One transformer for each Rx type; results go to observeOn when it is set. */
    public static final class Transformer<T> implements ObservableTransformer<T, T>, FlowableTransformer<T, T>,
            SingleTransformer<T, T>, MaybeTransformer<T, T>, CompletableTransformer {
        /**
         * May be null; each apply checks it before adding observeOn.
         */
        private final Scheduler observeOn;

        /**
         * Package-private, so instances outside this package come only from the two factory
         * methods.
         */
        Transformer(Scheduler observeOn) {
            this.observeOn = observeOn;
        }

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            // subscribeOn moves the subscription, and with it the upstream work, to io threads.
            // observeOn moves only the emissions after it.
            Observable<T> work = upstream.subscribeOn(Schedulers.io());
            return observeOn != null ? work.observeOn(observeOn) : work;
        }

        @Override
        public Publisher<T> apply(Flowable<T> upstream) {
            Flowable<T> work = upstream.subscribeOn(Schedulers.io());
            return observeOn != null ? work.observeOn(observeOn) : work;
        }

        @Override
        public SingleSource<T> apply(Single<T> upstream) {
            Single<T> work = upstream.subscribeOn(Schedulers.io());
            return observeOn != null ? work.observeOn(observeOn) : work;
        }

        @Override
        public MaybeSource<T> apply(Maybe<T> upstream) {
            Maybe<T> work = upstream.subscribeOn(Schedulers.io());
            return observeOn != null ? work.observeOn(observeOn) : work;
        }

        @Override
        public CompletableSource apply(Completable upstream) {
            // A Completable emits no items, so only its completion or error signal moves to
            // observeOn.
            Completable work = upstream.subscribeOn(Schedulers.io());
            return observeOn != null ? work.observeOn(observeOn) : work;
        }
    }
}
