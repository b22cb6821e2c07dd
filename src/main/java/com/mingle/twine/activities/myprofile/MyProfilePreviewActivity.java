/*
 * Sets a FrameLayout container as the screen, then gives a FeedMediaFragment the signed-in user
 * wrapped by FeedUser.of. Without a signed-in user the screen finishes at once and no fragment is
 * added.
 */
package com.mingle.twine.activities.myprofile;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;

import app.media.FeedMediaFragment;
import session.SessionManager;

/** The signed-in user's photos and videos as others see them in the feed. */
public class MyProfilePreviewActivity extends BaseActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.container);
        setContentView(root);
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        FeedMediaFragment fragment = new FeedMediaFragment();
        fragment.setFeedUser(FeedUser.of(user));
        // replace, not add, so that on recreation the restored fragment is swapped for a fresh one
        // instead of being stacked under it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
