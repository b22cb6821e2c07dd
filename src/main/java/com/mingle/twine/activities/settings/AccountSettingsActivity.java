/*
 * Hosts the account settings screen. It injects a view-model provider, gets an
 * AccountSettingsViewModel, and adds a ViewModelSetup fragment into the container. The view
 * model's live data drives the save item's visibility, error display and post-delete navigation,
 * and the save item calls back into the view model. Toggle and detail dialogs attached to the
 * fragment manager get listeners that switch edit mode when the dialog reports state 1. Injection
 * must finish before the view model is fetched, and the menu reads the save flag's current value
 * because it may be built after the observer has fired.
 */
package com.mingle.twine.activities.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.lifecycle.ViewModelProvider;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;

import javax.inject.Inject;

import config.ViewModelSetup;

import viewmodel.AccountSettingsViewModel;

import app.di.DaggerScreenComponents;

import modules.ActivityModule;

import dialogs.DetailDialogFragment;
import dialogs.ToggleDialogFragment;

import app.util.ViewUtils;

import databinding.ActivityAccountSettingsBinding;

public class AccountSettingsActivity extends BaseActivity {

    /**
     * Kept in a field so a single listener instance stays registered with the fragment manager for
     * the activity's lifetime.
     */
    private final FragmentOnAttachListener fragmentCallbacks = this::onFragmentAttached;

    @Inject
    ViewModelProvider viewModelProvider;

    private ActivityAccountSettingsBinding binding;
    private MenuItem saveMenuItem;
    private AccountSettingsViewModel viewModel;
    /**
     * After recreation this is taken from the fragment manager instead of being added again, as
     * setupContent shows.
     */
    private ViewModelSetup settingsFragment;

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * A positive toggle answer enables editing only when the dialog's state is 1; other states
     * leave the view model untouched.
     */
    private void onOptionOn(Fragment dialog, View view) {
        int type = ((ToggleDialogFragment)dialog).getState();
        if(type == 1){
            setEditEnabled(true);
        }
    }

    /**
     * A negative toggle answer disables editing under the same state-1 check.
     */
    private void onOptionOff(Fragment dialog, View view) {
        int type = ((ToggleDialogFragment)dialog).getState();
        if(type == 1){
            setEditEnabled(false);
        }
    }

    /**
     * Dismissing a detail dialog in state 1 turns editing off, as closing it does, so either exit
     * path leaves editing disabled.
     */
    private void onDetailDismissed(Fragment dialog, View view) {
        int type = ((DetailDialogFragment)dialog).getState();
        if(type == 1){
            setEditEnabled(false);
        }

    }

    /**
     * Same effect as onDetailDismissed, wired to the close listener instead.
     */
    private void onDetailClosed(Fragment dialog, View view) {
        int type = ((DetailDialogFragment)dialog).getState();
        if(type == 1){
            setEditEnabled(false);
        }

    }

    /**
     * Runs for each fragment attached to this activity's fragment manager, so dialogs get their
     * callbacks here and need no wiring where they are shown; fragments of other types are
     * ignored.
     */
    private void onFragmentAttached(FragmentManager fm, Fragment fragment) {
        if(fragment instanceof ToggleDialogFragment) {
            ToggleDialogFragment dialog = (ToggleDialogFragment) fragment;
            dialog.setOnPositiveListener((View action) -> onOptionOn(fragment, action));
            dialog.setOnNegativeListener((View action) -> onOptionOff(fragment, action));
        }else if(fragment instanceof DetailDialogFragment){
            DetailDialogFragment detailFragment = (DetailDialogFragment) fragment;
            detailFragment.setOnDismissListener((View dialogLayout) -> onDetailDismissed(fragment, dialogLayout));
            detailFragment.setOnCloseListener((View dialogLayout) -> onDetailClosed(fragment, dialogLayout));
        }
    }

    private void showLoadError(Throwable t){
        ViewUtils.showError(this, t);
    }

    /**
     * Null live-data values are ignored, and so are updates before the menu exists;
     * onCreateOptionsMenu applies the stored value itself.
     */
    private void updateSaveVisibility(Boolean enabled) {
        if(enabled != null && saveMenuItem != null) saveMenuItem.setVisible(enabled);
    }

    /**
     * A null result is skipped; an error is shown, otherwise a toast confirms the deletion and
     * navigation home follows the result's flag.
     */
    private void onDeleteResult(AccountSettingsViewModel.DeleteResult result) {
        if(result != null) {
            if(result.getError() != null) {
                ViewUtils.showError(getActivity(), result.getError());
            } else {
                Toast.makeText(this, getString(R.string.tw_account_deleted), Toast.LENGTH_LONG).show();
                ViewUtils.navigateHome(false, result.shouldNavigateHome());
            }
        }
    }

    /**
     * A null error is treated as a finished save and returns home; a non-null one is shown
     * instead.
     */
    private void showSaveError(Throwable t){
        if(t != null) {
            ViewUtils.showError(this, t);
        } else {
            ViewUtils.navigateHome(false, false);
        }

    }

    /**
     * This and refreshSettings do nothing until setupContent has created the view model.
     */
    public void setEditEnabled(boolean enabled){
        if(viewModel != null) viewModel.setEditEnabled(enabled);
    }

    public void refreshSettings(){
        if(viewModel != null) viewModel.refresh();
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_account_settings);
        setupToolbar();

        // Registered before the settings fragment is added, so its attach and every later dialog
        // attach reach onFragmentAttached.
        getSupportFragmentManager().addFragmentOnAttachListener(fragmentCallbacks);

        //get ready the dependency injection.
        DaggerScreenComponents.builder()
                .setAppComponent(TwineApplication.getInstance().getAppComponent())
                .build()
                .createActivityComponent(new ActivityModule(this))
                .injectAccountSettings(this);

        // create model and observe data
        viewModel = viewModelProvider.get(AccountSettingsViewModel.class);
        // Each observer is tied to this activity's lifecycle, so LiveData drops it on destroy
        // without manual removal.
        viewModel.getSaveEnabled().observe(this, this::updateSaveVisibility);
        viewModel.getLoadError().observe(this, this::showLoadError);
        viewModel.getDeleteResult().observe(this, this::onDeleteResult);
        viewModel.getSaveError().observe(this, this::showSaveError);

        // create settings screen
        if(savedInstanceState != null) {
            // The simple-name tag is the same one used when adding, so a restored fragment is
            // found and a second copy is not added.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(ViewModelSetup.class.getSimpleName());
            if(fragment instanceof ViewModelSetup) {
                settingsFragment = (ViewModelSetup) fragment;
            }
        }
        if(settingsFragment == null) {
            settingsFragment = new ViewModelSetup();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, settingsFragment, ViewModelSetup.class.getSimpleName())
                    .commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tw_activity_account_setting, menu);
        saveMenuItem  = menu.findItem(R.id.action_save);
        // Reads the current flag because the observer may have fired before this item existed; a
        // missing view model or a null value hides the item.
        saveMenuItem.setVisible(viewModel != null && Boolean.TRUE.equals(viewModel.getSaveEnabled().getValue()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            if(viewModel != null) viewModel.save();
        }

        // The save item is still passed on to the superclass, whose return value is used for every
        // item.
        return super.onOptionsItemSelected(item);
    }
}
