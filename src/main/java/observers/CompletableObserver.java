package observers;

import app.helpers.ErrorLogger;
import io.reactivex.disposables.Disposable;

/** An RxJava CompletableObserver for callers that only handle completion; errors are logged. */
public abstract class CompletableObserver implements io.reactivex.CompletableObserver {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        ErrorLogger.log(e);
    }
}
