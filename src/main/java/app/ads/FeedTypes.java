package app.ads;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;

import java.util.List;

/** The app's feeds: the id and name each is known by, and how many cards go between two native ads. */
public class FeedTypes {

    public enum FeedType {
        MEET(1, "meet", 10), ONLINE(2, "who_online", 12), MY_FAN(3, "my_fans", 12),
        PEOPLE_I_LIKED(4, "people_i_liked", 12), VIDEOS(5, "videos", 8), VIEWED_ME(6, "viewed_me", 12);

        final int id;
        final String typeName;
        final int adInterval;

        FeedType(int id, String typeName, int adInterval) {
            this.id = id;
            this.typeName = typeName;
            this.adInterval = adInterval;
        }
    }

    public static int getTypeId(FeedType type) {
        return type.id;
    }

    public static String getTypeName(FeedType type) {
        return type.typeName;
    }

    public static int getAdInterval(FeedType type) {
        return type.adInterval;
    }

    /** The ad placement of a feed's native ads. */
    public static String getAdPlacement(FeedType type) {
        return type.typeName + "_native";
    }

    public static boolean isNativeAdReady() {
        return Appodeal.isLoaded(Appodeal.NATIVE);
    }

    /** A loaded native ad, or null. */
    public static NativeAd getNativeAd() {
        List<NativeAd> ads = Appodeal.getNativeAds(1);
        return ads.isEmpty() ? null : ads.get(0);
    }

    /** Whether the video feed carries native ads, which then take the banner's place. */
    public static boolean isVideosEnabled() {
        return getAdInterval(FeedType.VIDEOS) > 0 && isNativeAdReady();
    }
}
