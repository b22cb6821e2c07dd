/*
 * Base for the screens used before a session exists. It builds content through onCreateContent,
 * binds location, and shows or hides the progress dialog. A sign-in flow calls saveUserData and
 * then openHomeScreen; openHomeScreen stores nothing itself.
 */
package activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.models.User;

import app.core.AppConfig;
import session.SessionManager;

/**
 * Base of the screens before the home screen (login, sign-up): progress, location and the step
 * from a new session to MainActivity.
 */
public abstract class AuthBaseActivity extends BaseActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // Content is built first, so a toolbar a subclass installs in onCreateContent is the
        // action bar set up on the next line; with no action bar the up arrow is skipped.
        onCreateContent(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(isBackEnabled());
    }

    protected void onCreateContent(Bundle savedInstanceState) {
    }

    @Override
    protected boolean shouldBindLocation() {
        return true;
    }

    protected boolean isBackEnabled() {
        return false;
    }

    public void setLoading(boolean cancelable) {
        showProgressDialog(cancelable);
    }

    public void hideProgress() {
        hideProgressDialog();
    }

    public Context getDialogContext() {
        return this;
    }

    public void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the fragment back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Stores the signed-in user as the session's. */
    public void saveUserData(User user) {
        SessionManager.getInstance().saveUser(user);
        // user must be non-null; its id is also kept in AppConfig under the application context.
        AppConfig.getInstance().setUserId(getApplicationContext(), user.getId());
    }

    /** Runs once a session exists: onUserLoggedIn, then MainActivity in a fresh task. */
    public void openHomeScreen() {
        onUserLoggedIn();
        // NEW_TASK with CLEAR_TASK empties the current task, so Back from MainActivity cannot
        // return to these screens.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    protected void onUserLoggedIn() {
        finishAuthFlow();
    }

    public void finishAuthFlow() {
        finish();
    }

    public void finishSignUpFlow() {
        finish();
    }

    public void startLocationUpdates() {
        requestLocation(false);
    }

    public void requestLocationPermission() {
        requestLocationPermissions(true);
    }
}
