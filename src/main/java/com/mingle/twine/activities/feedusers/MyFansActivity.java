/*
 * Hosts one fans fragment under a toolbar with back and get-coins buttons, and shows the signed-in
 * user's coin count. setupContent builds the data-binding layout and attaches an activity-scoped
 * FeedViewModel. It then reads the tracking screen name from the launch intent and wires the
 * buttons. Finally it either reuses the fragment the fragment manager restored under its
 * class-name tag or creates and adds a new one. The balance is re-read from the session on each
 * onStart, and transition re-entry is passed on to the fragment.
 */
package com.mingle.twine.activities.feedusers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.coin.GetCoinsActivity;
import com.mingle.twine.models.User;

import app.viewmodel.FeedViewModel;

import app.feed.ui.MyFansFragment;

import session.SessionManager;

import databinding.MyFansActivityBinding;

public class MyFansActivity extends BaseActivity {


    private MyFansActivityBinding binding;
    /**
     * Held so onActivityReenter can reach it; assigned either from the restored instance or from a
     * new one in setupContent.
     */
    private MyFansFragment fragment;
    private String trackingScreenName;


    /**
     * The extra key must match the one setupContent reads; a null name is stored as given and
     * later handed to the fragment's factory.
     */
    public static Intent createIntent(Context context, String trackingScreenName) {
        Intent intent = new Intent(context, MyFansActivity.class);
        intent.putExtra("KEY_TRACKING_SCREEN_NAME", trackingScreenName);
        return intent;
    }


    private void setupViews() {
        setSupportActionBar(binding.toolbar);
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // The action bar shows neither an up arrow nor a title, because the layout supplies
            // its own back button.
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowTitleEnabled(false);
        }

        binding.btnBack.setOnClickListener(this::closeActivity);
        binding.btnGetCoins.setOnClickListener(this::openGetCoins);
    }

    private void openGetCoins(View v) {
        // Passes the fixed source label "fans" to the coin screen's intent builder.
        startActivity(GetCoinsActivity.createIntent(this, "fans"));
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {

        binding = DataBindingUtil.setContentView(this, R.layout.activity_my_fans);
        // Setting a lifecycle owner lets LiveData used in the layout's binding expressions update
        // the views while this activity is active.
        binding.setLifecycleOwner(this);

        // The provider is scoped to this activity, so the same FeedViewModel comes back after a
        // configuration change.
        binding.setViewModel(new ViewModelProvider(this).get(FeedViewModel.class));
        // The fans fragment checks the banner as it starts, before onPostCreate would find its view.
        if (isAdEnabled()) findBannerView();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            trackingScreenName = b.getString("KEY_TRACKING_SCREEN_NAME");
        }
        setupViews();

        // After recreation the fragment manager has already restored the fragment, so looking it
        // up by the tag it was added with avoids placing a second copy in layoutContent.
        if (savedInstanceState != null) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(MyFansFragment.class.getSimpleName());
            if (f instanceof MyFansFragment) {
                fragment = (MyFansFragment) f;
            }
        }
        // Also reached when the restored fragment is missing or is of another type.
        if (fragment == null) {
            fragment = MyFansFragment.newInstance(trackingScreenName);
            getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, fragment, MyFansFragment.class.getSimpleName()).commit();
        }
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
            // Credits are shown as plain decimal text; with no current user the previous text
            // stays.
            binding.tvCoins.setText(String.valueOf(u.getCredits()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the coin screen, so the shown balance
        // follows the session user.
        updateCoinBalance();
    }

    private void closeActivity(View view) {
        finish();
    }

}
