/*
 * Keeps an Appodeal banner shown or hidden and gives subclasses shared helpers for blocking users
 * and for forwarding progress dialogs to a BaseActivity host. onCreateView registers the fragment
 * with the default EventBus and leaves inflation to the subclass's createContentView.
 * onDestroyView unregisters it and drops pending posts. onViewCreated finds the banner and runs
 * showAdIfEligible, which decides from the app config, the session user's settings and the hours
 * since the last purchase. showAd and hideAd record the outcome in adVisible, and each onResume
 * posts adRefreshTask, which applies that recorded state again once the fragment is visible.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;

import java.util.Calendar;
import java.util.Date;

import app.core.AppConfig;
import session.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.ViewUtils;
import app.util.DialogUtils;
import app.helpers.BlockHelper;
import dates.DateFormatter;
import app.helpers.ErrorLogger;

public abstract class BaseAdFragment extends Fragment {

    // banner view of the fragment layout
    protected BannerView adBanner;

    // set while the banner is shown
    private boolean adVisible;
    // set when showing the banner is requested, cleared when it is hidden
    private boolean adLoadRequested;

    /**
     * Posts to the main thread; onDestroyView removes every pending callback, so a queued
     * adRefreshTask cannot run after the view is gone.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The cast requires a BaseActivity host and throws ClassCastException otherwise; both the feed
     * id and the inbox id are passed on.
     */
    private static void unblockUser(FragmentActivity activity, FeedUser feedUser, View view) {
        ((BaseActivity)activity).unblockUser(feedUser.getId(), feedUser.getInboxUserId());
    }

    /**
     * If a conversation with this user exists, the user leaves it before the block; otherwise the
     * user is blocked at once.
     */
    private static void toggleBlock(FragmentActivity activity, FeedUser feedUser, View v) {
        if (((TwineApplication)activity.getApplication()).getInboxService().getConversationByUser(feedUser.getInboxUserId()) != null) {
            ((BaseActivity)activity).leaveConversation(feedUser.getId(), feedUser.getInboxUserId());
        } else {
            ((BaseActivity)activity).blockUser(feedUser.getId(), feedUser.getInboxUserId());
        }
    }

    /**
     * Shows a confirm dialog with an empty title. Its text and its confirm action depend on
     * whether the session user has already blocked feedUser. The cancel listener is null. With no
     * session user, or a null feedUser, no dialog appears.
     */
    private void confirmBlockToggle(FeedUser feedUser, FragmentActivity activity) {
        User me = SessionManager.getInstance().getCurrentUser();
        if (me == null || feedUser == null) {
            return;
        }
        if (BlockHelper.isBlocked(me.getId(), feedUser.getId())) {
            DialogUtils.showConfirmDialog(activity, "",
                    getString(R.string.tw_confirm_unblock_user),
                    view -> unblockUser(activity, feedUser, view),
                    null
            );
        } else {
            DialogUtils.showConfirmDialog(activity, "",
                    getString(R.string.tw_confirm_block_user),
                    view -> toggleBlock(activity, feedUser, view),
                    null
            );
        }
    }

    // Re-applies the banner state after the fragment is resumed
    private final Runnable adRefreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Skips the refresh when the view is destroyed, ads are disabled in the config, or
                // the fragment is hidden; the next onResume tries again.
                if (getView() == null
                        || !isAdAllowed()
                        || !isVisible()) {
                    return;
                }
                // Looks up the banner here because findAdView runs in onViewCreated only when ads
                // were allowed at that time.
                if(adBanner == null) {
                    adBanner = getView().findViewById(R.id.adViewInFragment);
                }
                if (adBanner != null) {
                    // adVisible is set only by a showAd that passed its checks, so the banner
                    // comes back on resume only if it was really shown before.
                    if (adVisible) {
                        showAd();
                    } else {
                        hideAd();
                    }
                }
            } catch (Exception e) {
                // Any failure, such as requireActivity throwing inside isAdAllowed after the
                // fragment is detached, is printed and the refresh is dropped.
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The isRegistered guard matters because EventBus throws if the same subscriber
            // registers twice, which could happen if the view is created again without
            // onDestroyView running in between.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            return createContentView(inflater, container, savedInstanceState);
        } catch (OutOfMemoryError | InflateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            ViewUtils.handleOutOfMemory();
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        mainHandler.removeCallbacksAndMessages(null);
    }

    protected boolean isAdAllowed() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so
        // callers must run while it has a host.
        return AppConfig.getInstance().isAdsEnabled(requireActivity().getApplicationContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerAccountUpdatedEvent powerAccountUpdatedEvent) {
        User user = SessionManager.getInstance().getCurrentUser();

        if (user == null) {
            return;
        }

        // Only hides the banner when the user has ads disabled; turning ads back on does not show
        // it here, which is left to showAdIfEligible.
        if (!user.isAdsEnabled()) {
            hideAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 100 ms delay lets the resume finish before isVisible and the banner state are
        // checked.
        mainHandler.postDelayed(adRefreshTask, 100);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When ads are off in the config at this point, neither the banner lookup nor the
        // eligibility check runs.
        if (isAdAllowed()) {
            findAdView();
            showAdIfEligible();
        }
    }

    protected void runWithActivity(ActivityAction action) {
        // Runs the action only while the fragment is added and has a host, so a late block request
        // after detach is ignored.
        if (isAdded() && getActivity() != null) {
            action.accept(getActivity());
        }
    }

    public void showProgressDialog(boolean cancelable) {
        FragmentActivity activity = getActivity();
        // A no-op for hosts that are not BaseActivity; the same holds for hideProgressDialog.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressDialog(cancelable);
        }
    }

    public void hideProgressDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgressDialog();
        }
    }

    /**
     * Decision order: no session user or settings means no change; ads disabled or banner setting
     * off means hide; then, with a banner view present and a non-empty last purchase date, the
     * hours since that purchase are compared with getBannerDelayHours. An empty purchase date ends
     * in hideAd.
     */
    protected void showAdIfEligible() {
        try {
            adLoadRequested = true;
            User me = SessionManager.getInstance().getCurrentUser();
            if (me == null || me.getSettings() == null) {
                return;
            }
            if (me.isAdsEnabled()) {
                if (!me.getSettings().isBannerEnabled()) {
                    hideAd();
                    return;
                }

                if (adBanner != null && adLoadRequested) {
                    if (me.getSettings().isBannerEnabled()
                            && !TextUtils.isEmpty(me.getLastPurchaseDate())) {
                        long currentDateMillis = Calendar.getInstance().getTime().getTime();
                        long lastDateMillis = 0;
                        if (TextUtils.isEmpty(me.getLastPurchaseDate())) {
                            hideAd();
                            return;
                        }
                        // Parses an ISO-8601 time with a numeric offset. If parsing returns null,
                        // lastDateMillis stays 0, the gap becomes the hours since the epoch, and
                        // the banner is shown.
                        Date lastPurchase = DateFormatter.parse(me.getLastPurchaseDate(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                        if (lastPurchase != null) {
                            lastDateMillis = lastPurchase.getTime();
                        }

                        // Integer division truncates: a purchase 23 h 59 min ago gives 23, so with
                        // a delay of 24 the banner stays hidden; at 30 h it is shown.
                        long differentHour = (currentDateMillis - lastDateMillis) / DateUtils.HOUR_IN_MILLIS;
                        if (differentHour < me.getSettings().getBannerDelayHours()) {
                            hideAd();
                        } else {
                            showAd();
                        }
                    } else {
                        hideAd();
                    }
                }
            } else {
                hideAd();
            }
        } catch (Exception ex) {
            // A thrown exception is logged and the banner keeps whatever state it had.
            ErrorLogger.log(ex);
        }
    }

    public void blockOrUnblock(FeedUser chosenUser) {
        runWithActivity(activity -> confirmBlockToggle(chosenUser, activity));
    }

    /**
     * Called from onCreateView after EventBus registration; the returned view becomes the
     * fragment's view, and it must contain the adViewInFragment id for the banner to work.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void findAdView() {
        // Leaves adBanner as it was when there is no view yet; findViewById returns null if the
        // layout has no banner, which makes showAd and hideAd no-ops.
        if (getView() == null) return;

        adBanner = getView().findViewById(R.id.adViewInFragment);
    }

    public void showAd() {
        try {
            // Returns early, leaving adVisible unchanged, when there is no banner view or the
            // Appodeal banner type is not initialized.
            if (adBanner == null || !Appodeal.isInitialized(Appodeal.BANNER)) {
                return;
            }

            adVisible = true;
            // Setting view to visible
            adBanner.setVisibility(View.VISIBLE);
            // The banner's view id must be given to Appodeal before show, so it renders into this
            // fragment's banner view.
            Appodeal.setBannerViewId(adBanner.getId());
            Appodeal.show(requireActivity(), Appodeal.BANNER_VIEW);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }


    public void hideAd() {
        try {
            // The same guard as showAd; an early return here leaves both flags set, so a later
            // resume may show the banner again.
            if (adBanner == null || !Appodeal.isInitialized(Appodeal.BANNER) ) {
                return;
            }
            // Setting view to gone
            adBanner.setVisibility(View.GONE);
            Appodeal.hide(requireActivity(), Appodeal.BANNER_VIEW);
            // Both flags are cleared only after hiding succeeds; adRefreshTask then keeps the
            // banner hidden on resume.
            adVisible = false;
            adLoadRequested = false;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    // No-op by default; subclasses may handle the intent
    public void onIntentReceived(Intent intent) {
    }

    // Hands the camera screen that BaseActivity.openCamera prepared to onIntentReceived, which launches it for a result
    public void startCamera(Intent intent) {
        onIntentReceived(intent);
    }

    /**
     * The callback type of runWithActivity; it receives the current host, which is non-null at
     * that moment.
     */
    public interface ActivityAction {
        void accept(FragmentActivity activity);
    }
}
