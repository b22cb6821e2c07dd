/*
 * A promo card built from a SaleEventCampaign. Its title and message come from the campaign, its
 * action opens PowerAccountActivity tagged "meet_card_sale_event", and closing it sets the
 * sale-event dismissed flag in FeedManager.
 */
package com.mingle.twine.views.adapters.viewholder.meetcard;

import com.innovate.SingaporeSocial.R;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.models.SaleEventCampaign;

import app.util.FeedManager;

/** Shows the running sale; its action opens the upgrade screen. */
@Layout(R.layout.meet_card_promo)
public class MeetCardSaleEventCampaign extends MeetCardPromo {
    private final SaleEventCampaign campaign;

    public MeetCardSaleEventCampaign(SwipePlaceHolderView swipeView, SaleEventCampaign campaign, MeetCardCallback callback) {
        super(swipeView, callback);
        this.campaign = campaign;
    }

    @Override
    void bind() {
        tvTitle.setText(campaign.getTitle());
        tvMessage.setText(campaign.getMessage());
        btnAction.setText(R.string.tw_upgrade);
        // The activity is started from the button's own context, so unlike the rewarded-video card
        // this needs no cast of the deck's context.
        btnAction.setOnClickListener(v -> v.getContext().startActivity(PowerAccountActivity.newIntent(v.getContext(), "meet_card_sale_event")));
    }

    @Override
    void dismiss() {
        FeedManager.getInstance().setSaleEventCardDismissed(true);
    }
}
