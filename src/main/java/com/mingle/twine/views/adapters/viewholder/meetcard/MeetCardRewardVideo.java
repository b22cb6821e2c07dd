/*
 * A promo card that offers coins for a rewarded video. bind fills the texts with the coin count
 * and makes the action play the video; closing the card records it as dismissed in FeedManager.
 */
package com.mingle.twine.views.adapters.viewholder.meetcard;

import android.app.Activity;

import com.innovate.SingaporeSocial.R;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mingle.twine.models.eventbus.ReloadRewardVideoEvent;

import org.greenrobot.eventbus.EventBus;

import adcallbacks.RewardedAdListener;
import ads.AdManager;
import app.util.FeedManager;

/** Offers coins for watching a rewarded video; a finished video asks the deck to rebuild. */
@Layout(R.layout.meet_card_promo)
public class MeetCardRewardVideo extends MeetCardPromo {
    private final int coins;

    public MeetCardRewardVideo(SwipePlaceHolderView swipeView, int coins, MeetCardCallback callback) {
        super(swipeView, callback);
        this.coins = coins;
    }

    @Override
    void bind() {
        tvTitle.setText(R.string.tw_free_coins);
        tvMessage.setText(swipeView.getContext().getString(R.string.tw_watch_video_for_coins, coins));
        btnAction.setText(R.string.tw_watch_video);
        // The deck's context is cast to Activity, so the deck must sit in an activity. The
        // "meet_card" tag is passed along with the video request.
        btnAction.setOnClickListener(v -> AdManager.showRewardedVideo((Activity) swipeView.getContext(), new RewardedAdListener() {
            @Override
            public void onRewardedVideoClosed(boolean finished) {
                // Only a video watched to the end posts ReloadRewardVideoEvent; closing it early
                // posts nothing.
                if (finished) EventBus.getDefault().post(new ReloadRewardVideoEvent());
            }
        }, "meet_card"));
    }

    @Override
    void dismiss() {
        FeedManager.getInstance().setRewardVideoCardDismissed(true);
    }
}
