/*
 * Opens with a user id, fetches that user from the server, and shows their username as the title,
 * their bio, and a FeedMediaFragment with their media. The fetch is bound to the activity's
 * lifecycle and dropped on destroy. onMatched opens a conversation only when the match is with the
 * user shown.
 */
package com.mingle.twine.activities.feedusers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.helpers.ErrorLogger;
import app.media.FeedMediaFragment;
import app.user.ApiClient;

/** Another user's profile, fetched from the server: name, photos and videos, and profile text. */
public class FeedProfileActivity extends BaseActivity {
    /**
     * 0 when the intent carries no user id.
     */
    private int profileUserId;
    private String name;

    /** source names the screen it was opened from. */
    public static void start(Context context, int userId, String source) {
        // source goes into the intent but is not read in this class.
        context.startActivity(new Intent(context, FeedProfileActivity.class).putExtra("user_id", userId).putExtra("source", source));
    }

    public int getProfileUserId() {
        return profileUserId;
    }

    /** A match with the user shown opens the conversation with them. */
    public void onMatched(int userId, int inboxUserId) {
        // Matches with any other user are ignored.
        if (userId == profileUserId) {
            // name is null until the fetch has completed, so an early match passes no title.
            InboxConversationActivity.start(this, userId, inboxUserId, name, null, "", false, false, "profile");
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feed_profile);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        profileUserId = getIntent().getIntExtra("user_id", 0);
        // The AutoDispose binding disposes the request on destroy, so showUser never runs on a
        // destroyed screen.
        ApiClient.getInstance().fetchUser(profileUserId, new Base(this).getParams())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::showUser, ErrorLogger::log);
    }

    private void showUser(User user) {
        name = user.getUsername();
        setTitle(name);
        ((TextView) findViewById(R.id.tvMessage)).setText(user.getBio());
        FeedMediaFragment media = new FeedMediaFragment();
        media.setFeedUser(FeedUser.of(user));
        // commitAllowingStateLoss lets a late result land after state was saved without throwing;
        // replace keeps a single fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, media).commitAllowingStateLoss();
    }
}
