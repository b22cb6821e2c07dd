package analytics;

/** The screen the user's latest feed action came from, e.g. "meet". */
public class AnalyticsContext {
    public static String source;
}
