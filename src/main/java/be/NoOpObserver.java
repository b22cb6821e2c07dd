package be;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

/** Subscribes for the side effect only: the outcome is dropped. */
public class NoOpObserver implements CompletableObserver {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
    }
}
