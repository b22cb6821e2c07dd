package adcallbacks;

import com.appodeal.ads.BannerCallbacks;

/** Hears how a banner went; the plain instance hears nothing. */
public class BaseBannerCallback implements BannerCallbacks {
}
