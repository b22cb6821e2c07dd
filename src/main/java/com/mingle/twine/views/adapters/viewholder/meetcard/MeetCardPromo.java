package com.mingle.twine.views.adapters.viewholder.meetcard;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.innovate.SingaporeSocial.R;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;
import com.mindorks.placeholderview.annotations.swipe.SwipeHead;

/** A Meet card without a user: title, message, one action and a close button that swipes it away for good. */
abstract class MeetCardPromo {
    @View(R.id.tvTitle) TextView tvTitle;
    @View(R.id.tvMessage) TextView tvMessage;
    @View(R.id.btnAction) Button btnAction;
    @View(R.id.btnClose) ImageView btnClose;

    final SwipePlaceHolderView swipeView;
    private final MeetCardCallback callback;

    MeetCardPromo(SwipePlaceHolderView swipeView, MeetCardCallback callback) {
        this.swipeView = swipeView;
        this.callback = callback;
    }

    /** Fills the texts and the action. */
    abstract void bind();

    /** Remembers that the user closed this kind of card. */
    abstract void dismiss();

    @Resolve
    void onResolved() {
        bind();
        btnClose.setOnClickListener(v -> {
            dismiss();
            swipeView.doSwipe(false);
        });
    }

    @SwipeHead
    void onHead() {
        callback.onFeedUserShown(null);
    }
}
