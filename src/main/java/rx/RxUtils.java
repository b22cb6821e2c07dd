package rx;

public final class RxUtils {

    /** Work on the io scheduler, results on the main thread. */
    public static <T> RxTransformers.Transformer<T> applySchedulers() {
        return RxTransformers.backgroundToMain();
    }
}
