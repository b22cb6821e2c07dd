/*
 * Binds one FeedUser to a card of the swipe deck. When the deck resolves the card, it loads the
 * photo, name, age and like state and wires every button to post a MeetCardInteractEvent. Reaching
 * the top of the deck refreshes the rewind button and tells the MeetCardCallback which user is
 * showing. A swipe in or out posts the matching event, first removing the card from the deck's
 * undo slot when undo is off for it.
 */
package com.mingle.twine.views.adapters.viewholder.meetcard;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.innovate.SingaporeSocial.R;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;
import com.mindorks.placeholderview.annotations.swipe.SwipeHead;
import com.mindorks.placeholderview.annotations.swipe.SwipeIn;
import com.mindorks.placeholderview.annotations.swipe.SwipeOut;
import com.mingle.twine.models.FeedUser;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import session.SessionManager;

/** A user's card in the Meet deck; its buttons and swipes reach the screen as MeetCardInteractEvents. */
@Layout(R.layout.meet_card_feed_user)
public class MeetCardFeedUser {
    @View(R.id.ivPhoto) ImageView ivPhoto;
    @View(R.id.tvNameAge) TextView tvNameAge;
    @View(R.id.btnRewind) ImageView btnRewind;
    @View(R.id.btnSkip) ImageView btnSkip;
    @View(R.id.btnMessage) ImageView btnMessage;
    @View(R.id.btnLike) ImageView btnLike;
    @View(R.id.btnHi) ImageView btnHi;

    private final SwipePlaceHolderView swipeView;
    private final FeedUser feedUser;
    private final MeetCardCallback callback;
    /**
     * When false, swiping this card clears the deck's undo slot, so the card cannot be rewound.
     */
    private boolean enabledForUndo = true;

    public MeetCardFeedUser(SwipePlaceHolderView swipeView, FeedUser feedUser, MeetCardCallback callback) {
        this.swipeView = swipeView;
        this.feedUser = feedUser;
        this.callback = callback;
    }

    public FeedUser getFeedUser() {
        return feedUser;
    }

    public void setEnabledForUndo(boolean enabledForUndo) {
        this.enabledForUndo = enabledForUndo;
    }

    /** The rewind button is usable only while a swiped user's card can be put back. */
    public void updateRewindStatus() {
        // The deck's undo slot holds the last swiped card. Rewind is enabled only when that card
        // is a user card, so a swiped promo card leaves it disabled and greyed to 40% opacity.
        Object last = swipeView.getRestoreResolverOnUndo();
        // btnRewind stays null until the library binds the views, so a call made before the card
        // is resolved is skipped.
        if (btnRewind != null) {
            btnRewind.setEnabled(last instanceof MeetCardFeedUser);
            btnRewind.setAlpha(btnRewind.isEnabled() ? 1f : 0.4f);
        }
    }

    @Resolve
    void onResolved() {
        Glide.with(ivPhoto).load(feedUser.getAvatarUrl()).placeholder(R.drawable.profile_place_holder).centerCrop().into(ivPhoto);
        tvNameAge.setText(String.format(Locale.US, "%s, %d", feedUser.getName(), feedUser.getAge()));
        // The card counts as liked if the feed data says so or the session has recorded a like for
        // this user id, so a like made in this session shows even on older feed data.
        boolean liked = feedUser.isLiked() || SessionManager.getInstance().hasLiked(feedUser.getId());
        btnLike.setImageResource(liked ? R.drawable.ic_heart_filled : R.drawable.ic_heart_no_fill);
        tvNameAge.setOnClickListener(v -> post(MeetCardInteractEvent.ACTION.NAME_AND_AGE));
        btnRewind.setOnClickListener(v -> post(MeetCardInteractEvent.ACTION.REWIND));
        btnSkip.setOnClickListener(v -> post(MeetCardInteractEvent.ACTION.SKIP));
        btnMessage.setOnClickListener(v -> post(MeetCardInteractEvent.ACTION.MESSAGE));
        btnLike.setOnClickListener(v -> post(MeetCardInteractEvent.ACTION.LIKE));
        btnHi.setOnClickListener(v -> post(MeetCardInteractEvent.ACTION.HI));
        updateRewindStatus();
    }

    @SwipeHead
    void onHead() {
        updateRewindStatus();
        // Refreshed here because swipes made since the card was resolved may have changed the undo
        // slot.
        callback.onFeedUserShown(feedUser);
    }

    @SwipeIn
    void onSwipedIn() {
        onSwiped(MeetCardInteractEvent.ACTION.SWIPED_IN);
    }

    @SwipeOut
    void onSwipedOut() {
        onSwiped(MeetCardInteractEvent.ACTION.SWIPED_OUT);
    }

    private void onSwiped(MeetCardInteractEvent.ACTION action) {
        // The slot is cleared before posting, so a listener reacting to the swipe already finds
        // nothing to rewind.
        if (!enabledForUndo) swipeView.setRestoreResolverOnUndo(null);
        post(action);
    }

    private void post(MeetCardInteractEvent.ACTION action) {
        // Every action, whether a button press or a swipe, builds a fresh event with the same
        // user, and with the hi and like buttons as ivSwipeIn and ivSwipeOut.
        EventBus.getDefault().post(new MeetCardInteractEvent(action, feedUser, btnHi, btnLike));
    }

    /** What was done to a card; ivSwipeIn is its hi button, ivSwipeOut its like button. */
    public static class MeetCardInteractEvent {
        public enum ACTION { NAME_AND_AGE, REWIND, SKIP, MESSAGE, LIKE, HI, SWIPED_OUT, SWIPED_IN }

        public final ACTION action;
        public final ImageView ivSwipeIn;
        private final ImageView ivSwipeOut;
        private final FeedUser feedUser;

        public MeetCardInteractEvent(ACTION action, FeedUser feedUser, ImageView ivSwipeIn, ImageView ivSwipeOut) {
            this.action = action;
            this.feedUser = feedUser;
            this.ivSwipeIn = ivSwipeIn;
            this.ivSwipeOut = ivSwipeOut;
        }

        public FeedUser getFeedUser() {
            return feedUser;
        }

        public ImageView getIvSwipeOut() {
            return ivSwipeOut;
        }
    }

    /** The profile sheet of a user was opened (expanded) or closed. */
    public static class MeetCardProfileInfoEvent {
        public final int userId;
        public final boolean expanded;

        public MeetCardProfileInfoEvent(int userId, boolean expanded) {
            this.userId = userId;
            this.expanded = expanded;
        }
    }
}
