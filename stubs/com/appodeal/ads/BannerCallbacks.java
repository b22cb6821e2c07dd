package com.appodeal.ads;

/** Stands in for Appodeal's banner callbacks (not served); the stand-in never calls them. */
public interface BannerCallbacks {
}
