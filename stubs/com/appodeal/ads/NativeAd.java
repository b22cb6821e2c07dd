package com.appodeal.ads;

/** Stands in for Appodeal's native ad (not served); none is ever loaded. */
public interface NativeAd {
}
