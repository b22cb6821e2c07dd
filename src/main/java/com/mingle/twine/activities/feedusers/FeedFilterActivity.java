/*
 * Edits the feed filter through LookingForViewModel. Each control writes its change into the view
 * model, and the view model's LiveData redraw the controls. Setup must run in this order: inject,
 * get the view model, attach observers, and only then call loadUser, which fills them. Save in the
 * menu calls saveUser, and the errors stream then either shows the error or, with null, ends the
 * screen with RESULT_OK. The country choice is offered only to a non-free session user; others get
 * the Power Account dialog.
 */
package com.mingle.twine.activities.feedusers;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.Country;
import com.mingle.twine.models.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.di.DaggerScreenComponents;
import app.dialogs.PowerFilterDialogFragment;
import app.util.ViewUtils;
import app.viewmodel.LookingForViewModel;
import modules.ActivityModule;
import session.SessionManager;

/**
 * Who the feed shows: gender, distance, age range and the countries looked for (a Power Account
 * feature), and whether the user shows in it; saved to the server.
 */
public class FeedFilterActivity extends BaseActivity {

    /**
     * Package-private so FeedFilterInjector can set it; it must be set before setupContent reads
     * it.
     */
    ViewModelProvider viewModelProvider;
    private LookingForViewModel viewModel;
    private NumberPicker minAge;
    private NumberPicker maxAge;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feed_filter);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Injection must come before viewModelProvider.get below, which would otherwise throw
        // NullPointerException.
        DaggerScreenComponents.builder()
                .setAppComponent(TwineApplication.getInstance().getAppComponent())
                .build()
                .createActivityComponent(new ActivityModule(this))
                .injectFeedFilter(this);
        viewModel = viewModelProvider.get(LookingForViewModel.class);

        RadioGroup genders = findViewById(R.id.genderGroup);
        RadioGroup distances = findViewById(R.id.distanceGroup);
        SwitchCompat showProfile = findViewById(R.id.showProfile);
        minAge = findViewById(R.id.minAge);
        maxAge = findViewById(R.id.maxAge);
        // Both pickers get the same bounds from the view model's config, so any value one shows is
        // also valid for the other.
        for (NumberPicker picker : new NumberPicker[]{minAge, maxAge}) {
            picker.setMinValue(viewModel.getMinAgeConfig());
            picker.setMaxValue(viewModel.getMaxAgeConfig());
            // A change to either picker goes through onAgeChanged, which keeps the minimum at or
            // below the maximum.
            picker.setOnValueChangedListener((p, oldValue, newValue) -> onAgeChanged());
        }
        viewModel.getDisplayableGenders().observe(this, displayable -> {
            // Options are rebuilt on every emission; removing the old buttons first prevents
            // duplicates.
            genders.removeAllViews();
            for (LookingForViewModel.Gender gender : displayable.getGenders()) {
                // A tap passes the gender this option stands for to the view model, whose next
                // emission redraws the group.
                addOption(genders, getString(gender.getDisplayGenderResId()), gender.getSelected(), () -> viewModel.setGender(gender.getGender()));
            }
        });
        viewModel.getDisplayableDistances().observe(this, displayable -> {
            distances.removeAllViews();
            for (LookingForViewModel.Distance distance : displayable.getDistances()) {
                // The distance is shown as its bare number.
                addOption(distances, String.valueOf(distance.getDistance()), distance.getSelected(), () -> viewModel.setDistance(distance.getDistance()));
            }
        });
        viewModel.getAgeRange().observe(this, age -> {
            // NumberPicker.setValue does not call the change listener, so these updates do not
            // echo back into the view model.
            minAge.setValue(age.getMinAge());
            maxAge.setValue(age.getMaxAge());
        });
        viewModel.getShowProfile().observe(this, visible -> showProfile.setChecked(Boolean.TRUE.equals(visible)));
        // A click listener rather than a checked-change listener, so setChecked from the observer
        // above does not write back.
        showProfile.setOnClickListener(v -> viewModel.setShowProfile(showProfile.isChecked()));
        TextView countries = findViewById(R.id.lookingForCountries);
        viewModel.getFilterActive().observe(this, active -> {
            String text = viewModel.getLookingForText();
            // An empty looking-for text means no country is chosen and shows as all countries.
            countries.setText(text.isEmpty() ? getString(R.string.tw_all_countries) : text);
            // Bold marks the filter as active.
            countries.setTypeface(null, Boolean.TRUE.equals(active) ? Typeface.BOLD : Typeface.NORMAL);
            // The title and the countries text are both hidden when the view model reports no
            // looking-for interests.
            findViewById(R.id.countriesTitle).setVisibility(viewModel.hasLookingForInterests() ? View.VISIBLE : View.GONE);
            countries.setVisibility(viewModel.hasLookingForInterests() ? View.VISIBLE : View.GONE);
        });
        countries.setOnClickListener(v -> pickCountries());
        viewModel.getLoading().observe(this, loading -> {
            if (Boolean.TRUE.equals(loading)) showProgressDialog(false); else hideProgressDialog();
        });
        // A null error means the filter was saved.
        viewModel.getErrors().observe(this, error -> {
            if (error != null) {
                ViewUtils.showError(this, error);
            } else {
                // RESULT_OK tells the opening screen that a save went through.
                setResult(RESULT_OK);
                finish();
            }
        });
        viewModel.loadUser();
    }

    private void addOption(RadioGroup group, String text, boolean checked, Runnable onPick) {
        RadioButton button = new RadioButton(this);
        button.setText(text);
        group.addView(button);
        button.setChecked(checked);
        // Only user taps reach the view model; the group's own checked state is not listened to.
        button.setOnClickListener(v -> onPick.run());
    }

    /** The channel's countries to look for; without a Power Account the Power Account offer instead. */
    private void pickCountries() {
        User user = SessionManager.getInstance().getCurrentUser();
        // No session user counts like a free user and sees the Power Account offer.
        if (user == null || user.isFreeUser()) {
            PowerFilterDialogFragment.newInstance().show(getSupportFragmentManager(), PowerFilterDialogFragment.class.getSimpleName());
            return;
        }
        // The choices come from the channel's country codes.
        List<String> offered = user.getChannelSettings().getCountries();
        String[] names = new String[offered.size()];
        boolean[] checked = new boolean[offered.size()];
        for (int i = 0; i < names.length; i++) {
            // A Locale with an empty language and the code as its country yields the country's
            // name in the device language.
            names[i] = new Locale("", offered.get(i)).getDisplayCountry();
            // Countries already in the view model's list start ticked.
            checked[i] = viewModel.getLookingForCountries().contains(offered.get(i));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.tw_countries)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.tw_ok, (dialog, which) -> {
                    List<Country> chosen = new ArrayList<>();
                    // Every ticked code becomes a Country, in the channel's order; the list
                    // replaces the view model's selection.
                    for (int i = 0; i < checked.length; i++) if (checked[i]) chosen.add(new Country(offered.get(i)));
                    viewModel.setLookingForCountries(chosen);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The lower bound never passes the upper one. */
    private void onAgeChanged() {
        // Whichever picker moved, only the maximum is corrected: min 30 and max 25 becomes 30 and
        // 30, whether the user raised min or lowered max.
        if (minAge.getValue() > maxAge.getValue()) maxAge.setValue(minAge.getValue());
        viewModel.setAgeRange(minAge.getValue(), maxAge.getValue());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the account settings menu; its action_save item triggers the save.
        getMenuInflater().inflate(R.menu.tw_activity_account_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save still falls through to super, whose result is returned.
        if (item.getItemId() == R.id.action_save) viewModel.saveUser();
        return super.onOptionsItemSelected(item);
    }
}
