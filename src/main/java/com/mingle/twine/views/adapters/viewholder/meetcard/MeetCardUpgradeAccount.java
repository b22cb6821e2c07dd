/*
 * A promo card with fixed upgrade texts. Its action opens PowerAccountActivity tagged
 * "meet_card_upgrade", and closing it sets the upgrade-card dismissed flag in FeedManager.
 */
package com.mingle.twine.views.adapters.viewholder.meetcard;

import com.innovate.SingaporeSocial.R;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;

import app.util.FeedManager;

/** Invites a free user to upgrade; its action opens the upgrade screen. */
@Layout(R.layout.meet_card_promo)
public class MeetCardUpgradeAccount extends MeetCardPromo {

    public MeetCardUpgradeAccount(SwipePlaceHolderView swipeView, MeetCardCallback callback) {
        super(swipeView, callback);
    }

    @Override
    void bind() {
        tvTitle.setText(R.string.tw_upgrade_title);
        tvMessage.setText(R.string.tw_upgrade_message);
        btnAction.setText(R.string.tw_upgrade);
        btnAction.setOnClickListener(v -> v.getContext().startActivity(PowerAccountActivity.newIntent(v.getContext(), "meet_card_upgrade")));
    }

    @Override
    void dismiss() {
        // Runs before MeetCardPromo swipes the card away, so the flag is already set when the
        // swipe is handled.
        FeedManager.getInstance().setUpgradeCardDismissed(true);
    }
}
