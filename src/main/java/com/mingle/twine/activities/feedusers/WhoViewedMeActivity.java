/*
 * Hosts one who-viewed-me fragment under a toolbar with back and get-coins buttons, and shows the
 * current user's coin count. setupContent builds the layout, binds an activity-scoped
 * WhoViewedMeViewModel, reads the tracking screen name and wires the buttons. It then places a new
 * fragment in layoutContent. The balance is refreshed from the session on each onStart, and
 * transition re-entry is passed on to the fragment.
 */
package com.mingle.twine.activities.feedusers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.coin.GetCoinsActivity;
import com.mingle.twine.models.User;

import app.viewmodel.WhoViewedMeViewModel;

import databinding.WhoViewedMeActivityBinding;

import app.feed.ui.WhoViewedMeFragment;

import session.SessionManager;

public class WhoViewedMeActivity extends BaseActivity {

    private WhoViewedMeActivityBinding binding;
    private WhoViewedMeFragment fragment;
    private String trackingScreenName;

    /**
     * The name is stored as the tracking screen name. The key must match the one read in
     * setupContent.
     */
    public static Intent createIntent(Context context, String trackingScreenName) {
        Intent intent = new Intent(context, WhoViewedMeActivity.class);
        intent.putExtra("KEY_TRACKING_SCREEN_NAME", trackingScreenName);
        return intent;
    }


    /**
     * Replaces whatever occupies layoutContent, adding the new fragment without a tag. Since
     * setupContent calls this unconditionally, a fragment restored after recreation is swapped for
     * a fresh one rather than reused.
     */
    private void addViewedFragment() {
        fragment = WhoViewedMeFragment.newInstance(trackingScreenName);
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, fragment).commit();
    }

    private void setupViews() {
        setSupportActionBar(binding.toolbar);
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowTitleEnabled(false);
        }

        binding.btnBack.setOnClickListener(this::closeActivity);
        binding.btnGetCoins.setOnClickListener(this::openGetCoins);
    }

    private void openGetCoins(View v) {
        // Passes the fixed source label "viewed_me" to the coin screen's intent builder.
        startActivity(GetCoinsActivity.createIntent(this, "viewed_me"));
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {

        binding = DataBindingUtil.setContentView(this, R.layout.activity_who_viewed_me);
        binding.setLifecycleOwner(this);

        // The provider is scoped to this activity, so the view model survives configuration
        // changes.
        binding.setViewModel(new ViewModelProvider(this).get(WhoViewedMeViewModel.class));

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // When the extra is absent the name stays null and is handed to the fragment's factory
            // as such.
            trackingScreenName = b.getString("KEY_TRACKING_SCREEN_NAME");
        }

        setupViews();

        // savedInstanceState is not consulted, so this runs on first creation and on every
        // recreation.
        addViewedFragment();
    }


    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        if (fragment != null) {
            fragment.onReenter();
        }
    }

    private void updateCoinBalance() {
        User u = SessionManager.getInstance().getCurrentUser();
        if (u != null) {
            // Credits are shown as decimal text; with no current user the old text is left in
            // place.
            binding.tvCoins.setText(String.valueOf(u.getCredits()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing on each start picks up credits bought on the coin screen when the user comes
        // back.
        updateCoinBalance();
    }

    private void closeActivity(View view) {
        finish();
    }

}
