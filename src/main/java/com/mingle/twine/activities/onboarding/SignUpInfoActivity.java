/*
 * Runs sign-up after login: it reads the login type and any phone or Google profile data from the
 * intent extras, then loads the onboarding options if FeedManager has none cached. It then builds
 * the gender and looking-for selection arrays and shows either the sign-up form or the details
 * form. Fragments read and change the selections through the public getters and setters. Next on
 * the details screen either submits at once or first opens place search when no valid location has
 * arrived. Submission builds a Register request, calls the sign-up API, clears the Room tables,
 * then stores the session and location and opens the home screen.
 */
package com.mingle.twine.activities.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import activities.AuthBaseActivity;

import fragments.SelectionFragment;

import observers.CompletableObserver;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.OnBoarding;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.Register;
import com.mingle.twine.models.requests.TwineLocation;
import com.mingle.twine.room.TwineRoomDatabase;
import com.mingle.twine.services.ForegroundOnlyLocationService;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import placesearch.PlaceSearchFragment;

import app.helpers.ErrorLogger;
import helpers.KeyboardUtils;

import signup.SignUpDetailsFragment;
import signup.SignUpFragment;

import app.user.ApiClient;

import app.util.AppLocaleUtils;
import utils.CredentialStore;
import app.util.DialogUtils;
import app.util.FeedManager;
import app.util.ViewUtils;

import app.core.AppConfig;
import session.SessionManager;

import analytics.AnalyticsTracker;

public class SignUpInfoActivity extends AuthBaseActivity {
    /**
     * Parallel to genders by index. After init or selectGender, at most one entry is true;
     * buildRegisterRequest and getSelectedGender use the first true entry.
     */
    protected boolean[] genderSelected;
    /**
     * Parallel to lookingForOptions. init starts with index 0 selected; onBackPressed may
     * overwrite it with the selection fragment's array.
     */
    protected boolean[] lookingForSelected;
    private SignUpFragment signUpFragment;
    private SignUpDetailsFragment detailsFragment;
    private PlaceSearchFragment locationFragment;
    private ArrayList<String> genders;
    private ArrayList<String> lookingForOptions;
    private int minAge;
    private int maxAge;
    private TwineLocation location;
    /**
     * 0 is the default when no extra is given; onCreateContent treats 1 as phone sign-up and 2 as
     * Google sign-up.
     */
    private int loginType = 0;
    private String phoneNumber = "";
    private String googleUserName = "";
    private String googleEmail = "";
    private String googleGender = "";
    private String googleToken = "";
    private String referralCode = "";


    /**
     * -1 means the intent carried no age; the value is sent as is in the register request unless a
     * fragment calls setGoogleAge.
     */
    private int googleAge = -1;
    private String googleId;
    private String loginMethod = "";
    /**
     * Guards showDetailsFragment so the sign-up step event is sent once per activity instance,
     * even when the details screen is shown again.
     */
    private boolean signUpStepTracked = false;

    /**
     * The login type goes with the request, so the server gets the same 0/1/2 value read from the
     * extras.
     */
    private SingleSource<User> createAccount(Register request) throws Exception {
        return ApiClient.getApi().signUp(request, loginType);
    }

    /**
     * Used as a map step so every Room table is wiped after the account is created and before
     * onRegisterSuccess saves the new user; the user passes through unchanged.
     */
    private static User clearLocalData(User user) throws Exception {
        //clear room database
        TwineRoomDatabase.getInstance(TwineApplication.getInstance()).clearAllTables();
        return user;
    }

    private void onRegisterStart(Disposable disposable) throws Exception {
        // The keyboard is hidden only when a view holds focus.
        if (getCurrentFocus() != null) KeyboardUtils.hideKeyboard(this);
        setLoading(false);
    }

    private void onRetryClick(View view) {
        submitRegistration();
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void showRegisterError() {
        DialogUtils.showRetryDialog(this, getString(R.string.tw_error), getString(R.string.tw_confirm_retry), this::onRetryClick, this::onCancelClick);
    }


    private void onRegisterError(Throwable error) {
        // A non-empty mapped message is shown as a plain dialog; otherwise the generic retry
        // dialog lets the user resubmit or close the activity.
        String authError = TwineApplication.getInstance().getErrorHandler().getErrorMessage(error);
        if (!TextUtils.isEmpty(authError))
            DialogUtils.showMessage(this.getDialogContext(), authError, null);
        else
            showRegisterError();
    }

    private void onRegisterSuccess(User user) {
        AnalyticsTracker.trackSignUpAttempt(loginMethod);
        //set id to user
        if (loginType == 2)
            user.setGoogleId(googleId);
        CredentialStore.saveCredentials(this.getApplicationContext(), AppConfig.getInstance().getDeviceId(this.getApplicationContext()), user.getId());

        //track sign up successful here
        if (user.isVerified()) {
            // The sign-up event is tracked only for verified users, while the attempt event above
            // is tracked for every success.
            AnalyticsTracker.trackUserSignUp(this, user);
        }

        user.setLocale(AppLocaleUtils.getLocale(this));
        SessionManager.getInstance().saveUser(user);
        AppConfig.getInstance().setUserId(this.getApplicationContext(), user.getId());
        FeedManager.getInstance().getSession().clear();
        this.clearBackStack();
        // location is non-null here because buildRegisterRequest assigns a fallback before the
        // request is sent.
        AppConfig.getInstance().setLatitude(this.getApplicationContext(), location.getLatitude());
        AppConfig.getInstance().setLongitude(this.getApplicationContext(), location.getLongitude());
        this.openHomeScreen();
        this.finishSignUpFlow();
    }

    private void showSignUpFragment() {
        // The form fragment is created once and reused on later calls.
        if (signUpFragment == null)
            signUpFragment = new SignUpFragment();
        this.showFragment(signUpFragment, false);
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter,
                R.anim.fragment_pop_exit);
        transaction.replace(R.id.layoutContent, fragment);
        // Only entries added with this flag can be popped by back; showSignUpFragment and the
        // first details screen are added without it.
        if (addToBackStack) transaction.addToBackStack(SignUpInfoActivity.class.getName());
        transaction.commit();
    }

    private void init() {
        OnBoarding onBoarding = FeedManager.getInstance().getOnBoarding();
        if (onBoarding == null) {
            // load the onboarding options first; init runs again once they arrive
            Map<String, Object> body = new Base(getApplicationContext()).getParams();
            body.put("app_name", "singaporecupid");
            body.put("support_login_email", true);
            // Subscription is disposed at ON_DESTROY, so onBoardingLoaded cannot call init after
            // the activity is destroyed.
            ApiClient.getApi().fetchOnBoarding(body)
                    .doOnSubscribe(this::onBoardingRequestStart)
                    .doOnEvent(this::onBoardingRequestFinished)
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onBoardingLoaded, this::onBoardingRequestError);
        } else {
            this.genders = onBoarding.getGenders();
            this.lookingForOptions = onBoarding.getLookingFor();
            this.genderSelected = new boolean[this.genders.size()];

            // genderPreset is true when the intent supplied any non-empty gender, even if it
            // matches no option.
            genderPreset = !TextUtils.isEmpty(googleGender);

            // Case-insensitive match, e.g. "FEMALE" against ["Male","Female"] marks index 1 and
            // replaces googleGender with "Female". When nothing matches, every entry stays false.
            // With a single option, or no preset, index 0 is chosen instead.
            if (genderPreset && this.genders.size() > 1) {
                for (int i = 0; i < this.genders.size(); i++) {
                    if (googleGender.equalsIgnoreCase(this.genders.get(i))) {
                        this.genderSelected[i] = true;
                        googleGender = genders.get(i);
                        break;
                    } else genderSelected[i] = false;
                }
            } else {
                Arrays.fill(this.genderSelected, false);
                this.genderSelected[0] = true;
                googleGender = genders.get(0);
            }

            // Looking-for starts at index 0; there is no preset value for it.
            this.lookingForSelected = new boolean[this.lookingForOptions.size()];
            Arrays.fill(this.lookingForSelected, false);
            this.lookingForSelected[0] = true;

            this.startLocationUpdates();

            this.detailsFragment = new SignUpDetailsFragment();
            // Both fragments are created fresh on each init, so onNextClicked compares the current
            // fragment against these instances.
            this.locationFragment = PlaceSearchFragment.newInstance(false);

            // A Google sign-up with a valid email skips the sign-up form and goes to the details
            // screen without a back stack entry.
            if (this.hasValidGoogleEmail()) {
                this.showDetailsFragment(false);
            } else {
                this.showSignUpFragment();
            }
        }
    }

    private void onBoardingRequestStart(Disposable disposable) throws Exception {
        setLoading(false);
    }

    private void onBoardingRequestFinished(OnBoarding onBoarding, Throwable error) throws Exception {
        this.hideProgress();
    }

    private void onBoardingRequestError(Throwable error) throws Exception {
        ViewUtils.showError(this, error);
    }

    private void onBoardingLoaded(OnBoarding onBoarding) {
        // A range such as "18,99" splits into two parts and saves min 18 and max 99 to AppConfig.
        // Any other part count is ignored, and a parse error is only logged. The minAge and maxAge
        // fields were read in onCreateContent and are not refreshed here.
        if (onBoarding.getAgeRange() != null && !TextUtils.isEmpty(onBoarding.getAgeRange())) {
            String[] minMaxAge = onBoarding.getAgeRange().split(",");
            if (minMaxAge.length == 2) {
                try {
                    int minAge = Integer.parseInt(minMaxAge[0]);
                    int maxAge = Integer.parseInt(minMaxAge[1]);
                    AppConfig.getInstance().setMinAge(this.getApplicationContext(), minAge);
                    AppConfig.getInstance().setMaxAge(this.getApplicationContext(), maxAge);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }
        // Caching the options before calling init again makes init take the branch that builds the
        // selections instead of fetching again.
        FeedManager.getInstance().setOnBoarding(onBoarding);
        init();
    }

    private void sendInvite(String inviterId) {
        if (!TextUtils.isEmpty(inviterId)) {
            User user = SessionManager.getInstance().getCurrentUser();
            if (user != null && !TextUtils.isEmpty(inviterId)) {
                // The invite is skipped when the inviter id is the current user's own id, compared
                // as strings ignoring case.
                if (!String.valueOf(user.getId()).equalsIgnoreCase(inviterId)) {
                    Map<String, Object> body = new Base(this.getApplicationContext()).getParams();
                    body.put("invitee_id", inviterId);

                    ApiClient.getApi().inviteFriend(user.getId(), body)
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(new CompletableObserver() {
                                @Override
                                public void onComplete() {
                                    // The stored invite id is cleared only after the invite call
                                    // completes, so a failed call leaves it in place.
                                    AppConfig.getInstance().clearInviteId(SignUpInfoActivity.this.getDialogContext(), null);
                                }
                            });
                }
            }
        }
    }

    private Register buildRegisterRequest() {
        Register request = new Register(getApplicationContext());
        request.setName(googleUserName);
        request.setEmail(googleEmail);
        request.setAge(googleAge);
        request.setReferralCode(referralCode);

        // Only phone sign-ups send a phone number and only Google sign-ups send the token; type 0
        // sends neither.
        if (loginType == 1) {
            request.setPhoneNumber(phoneNumber);
        } else if (loginType == 2)
            request.setGoogleToken(googleToken);

        for (int i = 0; i < genderSelected.length; i++)
            if (genderSelected[i]) {
                // The first true entry wins, and its name is sent lowercased, e.g. "Female"
                // becomes "female".
                request.setGender(genders.get(i).toLowerCase());
                break;
            }

        for (int i = 0; i < lookingForSelected.length; i++)
            if (lookingForSelected[i]) {
                // The cached onboarding list is preferred when the index fits in it; otherwise the
                // list captured in init is used.
                if (FeedManager.getInstance().getOnBoarding() != null && FeedManager.getInstance().getOnBoarding().getLookingFor() != null && i < FeedManager.getInstance().getOnBoarding().getLookingFor().size())
                    request.setLookingFor(FeedManager.getInstance().getOnBoarding().getLookingFor().get(i).toLowerCase());
                else
                    request.setLookingFor(lookingForOptions.get(i).toLowerCase());
                break;
            }


        // Without a valid location from the event bus, the place search fragment's last location
        // is used and saved to AppConfig at once.
        if (location == null || !location.isValid()) {
            location = new TwineLocation(this, locationFragment.getLastLocation());
            AppConfig.getInstance().setLatitude(this.getApplicationContext(), location.getLatitude());
            AppConfig.getInstance().setLongitude(this.getApplicationContext(), location.getLongitude());
        }
        request.setLatitude(location.getLatitude());
        request.setLongitude(location.getLongitude());
        request.setCity(location.getCity());
        request.setArea(location.getArea());
        request.setRegion(location.getRegion());
        request.setCountry(location.getCountry());
        request.setZipCode(location.getZipCode());

        return request;
    }


    public String getSelectedGender() {
        if (genderSelected != null) {
            for (int i = 0; i < genderSelected.length; i++) {
                // Returns the first selected option, or an empty string when nothing is selected
                // or init has not built the array yet.
                if (genderSelected[i]) return genders.get(i);
            }
        }
        return "";
    }

    public String getSelectedLookingFor() {
        if (lookingForSelected != null) {
            for (int i = 0; i < lookingForSelected.length; i++) {
                if (lookingForSelected[i]) return lookingForOptions.get(i);
            }
        }
        return "";
    }

    @Override
    protected void onUserLoggedIn() {
        User user = SessionManager.getInstance().getCurrentUser();
        // With no current user nothing runs, so the auth flow is not finished.
        if (user != null) {
            this.saveUserData(user);
            FeedManager.getInstance().inviteFriends(user);
            FeedManager.getInstance().refreshNotificationCount(this);
            FeedManager.getInstance().loadRandomRewardStatus(this);
            FeedManager.getInstance().fetchIceBreakMessages();
            FeedManager.getInstance().fetchMyFans();
            FeedManager.getInstance().fetchFeedUsers(true);
            // sendInvite returns early when no invite id is stored.
            this.sendInvite(AppConfig.getInstance().getInviteId(this.getApplicationContext()));
            ((TwineApplication) getApplication()).refreshAppState();
            this.finishAuthFlow();
        }
    }

    public void showDetailsFragment(boolean addToStack) {
        if (detailsFragment != null) {
            // The analytics step below is tracked even when detailsFragment is still null.
            this.showFragment(detailsFragment, addToStack);
        }
        if (!signUpStepTracked) {
            signUpStepTracked = true;
            AnalyticsTracker.trackSignUpStep(loginMethod);
        }
    }

    public void submitRegistration() {
        // The request is built inside the chain, so subscribeOn moves building and the sign-up
        // call off the calling thread. doFinally hides the progress on success, error and dispose
        // alike.
        Single.fromCallable(() -> this.buildRegisterRequest())
                .subscribeOn(Schedulers.io())
                .flatMap(this::createAccount)
                .map(SignUpInfoActivity::clearLocalData)
                .doOnSubscribe(this::onRegisterStart)
                .doFinally(this::hideProgress)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onRegisterSuccess, this::onRegisterError);
    }


    public void selectGender(int index) {
        // An index at or past the array length is ignored, leaving the previous selection in
        // place.
        if (genderSelected != null && genderSelected.length > index) {
            Arrays.fill(this.genderSelected, false);
            this.genderSelected[index] = true;
        }
    }

    public void selectLookingFor(int index) {
        if (lookingForSelected != null && lookingForSelected.length > index) {
            Arrays.fill(this.lookingForSelected, false);
            this.lookingForSelected[index] = true;
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        DataBindingUtil.setContentView(this, R.layout.activity_signup_info);
        minAge = AppConfig.getInstance().getMinAge(this.getApplicationContext());
        maxAge = AppConfig.getInstance().getMaxAge(this.getApplicationContext());

        if (getIntent() != null) {
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                // The Google extras are read only for type 2, so the phone and Google fields keep
                // their empty defaults for the other types.
                loginType = extra.getInt("com.innovate.SingaporeSocial.KEY_LOGIN_TYPE", 0);
                if (loginType == 1) {
                    this.phoneNumber = extra.getString("com.innovate.SingaporeSocial.KEY_SMS_PHONE_NUMBER", "");
                } else if (loginType == 2) {
                    this.googleUserName = extra.getString("com.innovate.SingaporeSocial.KEY_GG_USER_NAME", "");
                    this.googleEmail = extra.getString("com.innovate.SingaporeSocial.KEY_GG_USER_EMAIL", "");
                    this.googleGender = extra.getString("com.innovate.SingaporeSocial.KEY_GG_GENDER", "");
                    this.googleAge = extra.getInt("com.innovate.SingaporeSocial.KEY_GG_USER_AGE", -1);
                    this.googleToken = extra.getString("com.innovate.SingaporeSocial.KEY_GG_TOKEN");
                    this.googleId = extra.getString("com.innovate.SingaporeSocial.KEY_GG_ID");
                }
                // Set only when extras exist; with no extras it stays "".
                loginMethod = getLoginMethod(loginType);
            }
        }

        // init may return before any fragment is shown when the onboarding options still have to
        // be fetched.
        this.init();

    }

    public void onNextClicked() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layoutContent);
        // On the details screen, a valid location submits right away. Otherwise place search
        // slides in from the end side of the layout direction, with a back stack entry so back
        // returns to the details. On the place search screen, Next submits only once a place is
        // selected.
        if (fragment == detailsFragment) {
            if (location != null && location.isValid()) {
                submitRegistration();
            } else {
                Slide slideTransition = new Slide(GravityCompat.getAbsoluteGravity(Gravity.END, getResources().getConfiguration().getLayoutDirection()));
                locationFragment.setEnterTransition(slideTransition);
                getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, locationFragment).addToBackStack(SignUpInfoActivity.class.getName()).commit();
                if (getCurrentFocus() != null) KeyboardUtils.hideKeyboard(this);
            }
        } else {
            if (fragment == locationFragment && locationFragment.hasSelectedLocation()) {
                submitRegistration();
            }
        }
    }

    private String getLoginMethod(int login_type) {
        // 2 maps to "google" and 0 to "email"; any other type, such as 1, gives "".
        return login_type == 2 ? "google" : (login_type == 0 ? "email" : "");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3001 with RESULT_OK restarts location updates; any other result goes to the
        // base class.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK)
            this.startLocationUpdates();
        else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layoutContent);
        if (fragment != null && fragment instanceof SelectionFragment) {
            // keep the selection made in the selection screen
            boolean[] selection = ((SelectionFragment) fragment).getSelection();
            // The selection fragment's choice is copied in before the pop, so it survives going
            // back. The copy takes lookingForSelected.length entries from it.
            System.arraycopy(selection, 0, lookingForSelected, 0, lookingForSelected.length);
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TwineLocation location) {
        // Invalid locations are dropped, so the last valid one is kept for submission.
        if (location.isValid()) this.location = location;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // stop if any permission was denied
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) return;
            }
            if (!ForegroundOnlyLocationService.hasLocationPermissions(this.getApplicationContext()))
                this.requestLocationPermission();
            else this.startLocationUpdates();
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Set in init; true when the intent supplied a gender, whether or not it matched an option.
     */
    private boolean genderPreset;

    public boolean[] getLookingForSelection() {
        return this.lookingForSelected;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    public int getGoogleAge() {
        return googleAge;
    }

    public String getGoogleEmail() {
        return googleEmail;
    }

    public String getGoogleUserName() {
        return googleUserName;
    }

    public boolean isGenderPreset() {
        return genderPreset;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setGoogleAge(int googleAge) {
        this.googleAge = googleAge;
    }

    public void setGoogleEmail(String googleEmail) {
        this.googleEmail = googleEmail;
    }

    public void setGoogleUserName(String googleUserName) {
        this.googleUserName = googleUserName;
    }

    @Override
    public void requestLocationPermission() {
        ForegroundOnlyLocationService.requestLocationPermissions(this);
    }

    public String getInvalidAgeMessage() {
        // Formats the age-range message with Locale.US, using the limits read from AppConfig in
        // onCreateContent.
        return String.format(Locale.US, getString(R.string.tw_setting_invalid_user_age), minAge, maxAge);
    }

    public ArrayList<String> getGenders() {
        return genders;
    }

    public ArrayList<String> getLookingForOptions() {
        return lookingForOptions;
    }

    private boolean hasValidGoogleEmail() {
        // Phone and email sign-ups fail this check because googleEmail stays empty for them.
        return ViewUtils.isValidEmail(googleEmail);
    }

    public int getLoginType() {
        return loginType;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public int getMinAge() {
        return minAge;
    }
}
