/*
 * Fetches today's suggested users and shows one checkbox per user, all ticked at first. Like sends
 * the ids of the boxes still ticked in one request and closes on success; Skip closes without
 * sending. The users list and the container's children stay at matching positions, and likeChecked
 * relies on that to pair each box with its user.
 */
package com.mingle.twine.activities.feedusers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.FeedUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.di.DaggerScreenComponents;
import app.helpers.ErrorLogger;
import app.user.ApiClient;
import modules.ActivityModule;
import rx.RxUtils;

/** Today's set of suggested people: the user ticks the ones to like and sends the likes at once, or skips. */
public class DailySetOfLikeActivity extends BaseActivity {
    // set by the injector
    public ViewModelProvider viewModelProvider;
    /**
     * Kept parallel to usersContainer's children: user i belongs to checkbox i.
     */
    private final List<FeedUser> users = new ArrayList<>();
    private LinearLayout usersContainer;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, DailySetOfLikeActivity.class));
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // Injection runs before the layout is set, so the fields it fills are ready for the rest
        // of setup.
        DaggerScreenComponents.builder().setAppComponent(TwineApplication.getInstance().getAppComponent()).build()
                .createActivityComponent(new ActivityModule(this)).injectDailySetOfLike(this);
        setContentView(R.layout.activity_daily_set_of_like);
        usersContainer = findViewById(R.id.usersContainer);
        findViewById(R.id.btnSkip).setOnClickListener(v -> finish());
        findViewById(R.id.btnLike).setOnClickListener(v -> likeChecked());
        // A failed fetch is only logged; the list stays empty, and Like then just closes.
        ApiClient.getInstance().fetchDailySetOfFeedUsers()
                .compose(RxUtils.applySchedulers())
                .subscribe(this::showUsers, ErrorLogger::log);
    }

    private void showUsers(List<FeedUser> list) {
        // Clearing both the list and the views keeps them aligned if results arrive more than
        // once.
        users.clear();
        users.addAll(list);
        usersContainer.removeAllViews();
        for (FeedUser user : list) {
            CheckBox box = new CheckBox(this);
            // Locale.US keeps the age in ASCII digits whatever the device language, e.g. "name,
            // 27".
            box.setText(String.format(Locale.US, "%s, %d", user.getName(), user.getAge()));
            box.setChecked(true);
            usersContainer.addView(box);
        }
    }

    private void likeChecked() {
        List<Integer> ids = new ArrayList<>();
        // Iterates over users rather than views; getChildAt(i) assumes the container holds only
        // the checkboxes showUsers added.
        for (int i = 0; i < users.size(); i++) {
            if (((CheckBox) usersContainer.getChildAt(i)).isChecked()) ids.add(users.get(i).getId());
        }
        // With nothing ticked the screen closes without a request.
        if (ids.isEmpty()) {
            finish();
            return;
        }
        // The screen closes only when the request succeeds; a failure is logged and the screen
        // stays open.
        ApiClient.getInstance().sendDailySetIdsRequest(ids)
                .compose(RxUtils.applySchedulers())
                .subscribe(result -> finish(), ErrorLogger::log);
    }
}
