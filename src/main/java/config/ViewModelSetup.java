/*
 * Builds the account settings screen in code rather than from a layout. onCreateView returns a
 * ScrollView around an empty vertical LinearLayout, and onViewCreated fills that layout.
 * onViewCreated first builds the Dagger screen component and injects the fragment, then reads
 * viewModelProvider, which nothing in this class assigns. The name field writes edits straight
 * onto the session User and flags the view model as edited. The delete button asks for
 * confirmation before calling deleteAccount, and each navigation row comes from addRow, which
 * starts an activity class on tap.
 */
package config;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.di.DaggerScreenComponents;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.onboarding.password.ResetPasswordActivity;
import com.mingle.twine.activities.settings.CodeOfConductActivity;
import com.mingle.twine.activities.settings.FAQActivity;
import com.mingle.twine.activities.settings.LanguageSettingActivity;
import com.mingle.twine.activities.settings.PrivacyPolicyActivity;
import com.mingle.twine.activities.settings.PushNotificationConfigActivity;
import com.mingle.twine.activities.settings.TermConditionsActivity;
import com.mingle.twine.models.User;

import modules.HomeComponentModule;
import session.SessionManager;
import viewmodel.AccountSettingsViewModel;

/**
 * The account settings form: the display name, edited on the session user, a row for each settings
 * and information screen (setting a password only for a user without one), and account deletion.
 */
public class ViewModelSetup extends Fragment {
    /**
     * Assigned from outside this class, for example by RouteStateHolder.inject, and read once in
     * onViewCreated, so it must be set by the time the view is created.
     */
    public ViewModelProvider viewModelProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Left empty here; onViewCreated finds it again as the scroll view's first child and adds
        // the rows to it.
        LinearLayout form = new LinearLayout(inflater.getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView may hold only one direct child, so every row goes into the single
        // LinearLayout, and the whole form scrolls when it is taller than the screen.
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(form);
        return scroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come before the viewModelProvider.get call below, because that call reads
        // the field this step is meant to fill.
        DaggerScreenComponents.builder().setAppComponent(TwineApplication.getInstance().getAppComponent()).build()
                .createScreenComponent(new HomeComponentModule(this)).injectViewModelSetup(this);
        AccountSettingsViewModel viewModel = viewModelProvider.get(AccountSettingsViewModel.class);
        // May be null; each use below checks for this, so with no user the name field starts
        // empty, edits are ignored and the password row is left out.
        User user = SessionManager.getInstance().getCurrentUser();
        // Depends on the tree from onCreateView: the root is the ScrollView, and its child at
        // index 0 is the form LinearLayout.
        ViewGroup form = (ViewGroup) ((ViewGroup) view).getChildAt(0);
        EditText name = new EditText(view.getContext());
        name.setHint(R.string.tw_display_name);
        // The text is set before the watcher is attached, so filling in the current name does not
        // mark the form as edited.
        if (user != null) name.setText(user.getDisplayName());
        name.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                // This compares against the name already on the user, which each accepted edit
                // updates; for example, with "Ann" stored, typing "Anna" differs, so "Anna" is
                // stored and editing is enabled, while setting the same text again changes
                // nothing.
                if (user != null && !s.toString().equals(user.getDisplayName())) {
                    user.setDisplayName(s.toString());
                    // Set to true on each accepted change and never cleared in this class.
                    viewModel.setEditEnabled(true);
                }
            }
        });
        Button delete = new Button(view.getContext());
        delete.setText(R.string.tw_delete_account);
        // The account is deleted only from the OK button; Cancel has a null listener, so the
        // dialog just closes.
        delete.setOnClickListener(v -> new AlertDialog.Builder(v.getContext()).setMessage(R.string.tw_delete_account_confirm)
                .setPositiveButton(R.string.tw_ok, (d, w) -> viewModel.deleteAccount())
                .setNegativeButton(android.R.string.cancel, null).show());
        // Order of addView calls is the order on screen: the name field first, then the navigation
        // rows, and the delete button last.
        form.addView(name);
        addRow(form, R.string.tw_push_notifications, PushNotificationConfigActivity.class);
        addRow(form, R.string.tw_language, LanguageSettingActivity.class);
        // This row is shown only when a user is present and hasPassword returns false.
        if (user != null && !user.hasPassword()) addRow(form, R.string.tw_reset_password, ResetPasswordActivity.class);
        addRow(form, R.string.tw_faq, FAQActivity.class);
        addRow(form, R.string.code_of_conduct, CodeOfConductActivity.class);
        addRow(form, R.string.tw_policy_term_conditions, TermConditionsActivity.class);
        addRow(form, R.string.tw_policy_privacy_title, PrivacyPolicyActivity.class);
        form.addView(delete);
    }

    private void addRow(ViewGroup form, int title, Class<?> screen) {
        TextView row = new TextView(form.getContext());
        // Converts 16 dp to pixels using the display density; density 2.0 gives 32 px, and density
        // 1.33 gives 21.28, which the cast truncates to 21.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        // The one-argument setTextSize uses scaled pixels (sp), so the size follows the user's
        // font scale.
        row.setTextSize(16);
        row.setText(title);
        // Each row keeps its own screen class and starts it with an explicit Intent that carries
        // no extras.
        row.setOnClickListener(v -> startActivity(new Intent(v.getContext(), screen)));
        form.addView(row);
    }
}
