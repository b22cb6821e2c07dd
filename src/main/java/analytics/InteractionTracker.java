package analytics;

/** Logs a like or a hi with the screen it came from. */
public class InteractionTracker {

    public static void track(String screen) {
        AnalyticsTracker.log("interaction", "screen", screen);
    }
}
