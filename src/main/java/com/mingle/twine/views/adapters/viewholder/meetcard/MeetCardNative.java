package com.mingle.twine.views.adapters.viewholder.meetcard;

import com.appodeal.ads.NativeAd;
import com.innovate.SingaporeSocial.R;
import com.mindorks.placeholderview.annotations.Layout;

/** A native ad's place in the Meet deck (the ad SDK stand-in renders none); swiped like any card, never closed. */
@Layout(R.layout.meet_card_promo)
public class MeetCardNative extends MeetCardPromo {
    public MeetCardNative(NativeAd nativeAd, MeetCardCallback callback) {
        super(null, callback);
    }

    @Override
    void bind() {
        tvTitle.setText(R.string.tw_sponsored);
        btnAction.setVisibility(android.view.View.GONE);
        btnClose.setVisibility(android.view.View.GONE);
    }

    @Override
    void dismiss() {
    }
}
