package analytics;

/** Names of analytics events that several screens log. */
public final class AnalyticsEvent {
    public static final String FEED_ACTION = "feed_action";
}
