package admanager;

/** Holds an ad SDK start that was asked for before it could run, until a screen runs it. */
public class AdSdkLoader {
    private static Runnable pendingInit;

    public static synchronized void setPendingInit(Runnable init) {
        pendingInit = init;
    }

    public static synchronized boolean isInitPending() {
        return pendingInit != null;
    }

    public static void runPendingInit() {
        Runnable init;
        synchronized (AdSdkLoader.class) {
            init = pendingInit;
            pendingInit = null;
        }
        if (init != null) {
            init.run();
        }
    }
}
