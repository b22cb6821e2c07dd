/*
 * Base for fragments that update the session user, the settings, labels or the feed-search hidden
 * flag through the app-wide UserManager, which is fetched in onCreate. Each helper's subscription
 * is disposed through AutoDispose at the fragment's ON_DESTROY, so results arriving later are
 * dropped. Error text comes from the application's error handler, with a generic string when it is
 * empty. onAttach throws if the host is not a BaseActivity.
 */
package app.home;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserSetting;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Notification;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import app.user.UserManager;

import ui.StringUtils;

/**
 * Each helper wraps one repository call. showProgressDialog(false) runs on subscribe and
 * hideProgressDialog() on each notification; the outcome goes to the matching abstract callback.
 */
public abstract class RxBaseFragment extends BaseAdFragment {
    /**
     * Null until onCreate; calling a helper earlier throws NullPointerException.
     */
    protected UserManager repository;

    /**
     * Each callback gets true with an empty message on success, or false with a non-empty error
     * text.
     */
    protected abstract void onListResult(boolean success, String message);
    protected abstract void onActionResult(boolean success, String message);
    protected abstract void onUserResult(boolean success, String message);
    protected abstract void onSettingResult(boolean success, String message);

    protected void updateLabels(ArrayList<String> labels) {
        repository.updateLabels(labels)
            .doOnSubscribe(this::onListRequestStarted)
            .doOnEach(this::onListRequestEnded)
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
            .subscribe(this::onListSucceeded, this::handleListError);
    }

    protected void sendAction(int userId, boolean hidden) {
        // Result and errors go to onActionResult.
        repository.updateFeedSearchHidden(userId, hidden)
            .doOnSubscribe(this::onRequestStarted)
            .doOnEach(this::onRequestEnded)
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
            .subscribe(this::onActionSucceeded, this::handleRequestError);
    }

    protected void updateUser(User user) {
        // A null user makes no request and calls no callback; updateSettings treats a null setting
        // the same way.
        if(user != null) {
            repository.updateUser(user)
                .doOnSubscribe(this::onUserRequestStarted)
                .doOnEach(this::onUserRequestEnded)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onUserSucceeded, this::handleUserError);
        }
    }

    protected void updateSettings(UserSetting setting) {
        if(setting != null) {
            repository.updateUserSetting(setting)
                .doOnSubscribe(this::onSettingRequestStarted)
                .doOnEach(this::onSettingRequestEnded)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onSettingSucceeded, this::handleSettingError);
        }
    }

    private void onRequestStarted(Disposable disposable) throws Exception {
        showProgressDialog(false);
    }

    private void onRequestEnded(Notification objectNotification) throws Exception {
        hideProgressDialog();
    }

    private void onActionSucceeded(Object result) throws Exception {
        onActionResult(true, "");
    }

    private void handleRequestError(java.lang.Throwable throwable) throws Exception {
        String message = TwineApplication.getInstance().getErrorHandler().getErrorMessage(throwable);
        // An empty handler message falls back to the tw_error_unknown string.
        onActionResult(false,  StringUtils.isEmpty(message)  ? getString(R.string.tw_error_unknown) : message);
    }

    private void onUserRequestStarted(Disposable disposable) throws Exception {
        showProgressDialog(false);
    }

    private void onUserRequestEnded(Notification objectNotification) throws Exception {
        hideProgressDialog();
    }

    private void onUserSucceeded(User result) throws Exception {
        onUserResult(true, "");
    }

    private void handleUserError(java.lang.Throwable throwable) throws Exception {
        String message = TwineApplication.getInstance().getErrorHandler().getErrorMessage(throwable);
        onUserResult(false, StringUtils.isEmpty(message)  ? getString(R.string.tw_error_unknown) : message);
    }

    private void onSettingSucceeded(Object result) throws Exception {
        onSettingResult(true, "");
    }

    private void onSettingRequestStarted(Disposable disposable) throws Exception {
        showProgressDialog(false);
    }

    private void onSettingRequestEnded(Notification objectNotification) throws Exception {
        hideProgressDialog();
    }

    private void handleSettingError(java.lang.Throwable throwable) throws Exception {
        String message = TwineApplication.getInstance().getErrorHandler().getErrorMessage(throwable);
        onSettingResult(false, StringUtils.isEmpty(message) ? getString(R.string.tw_error_unknown) : message);
    }

    private void onListRequestStarted(Disposable disposable) throws Exception {
        showProgressDialog(false);
    }

    private void onListRequestEnded(Notification arrayListNotification) throws Exception {
        hideProgressDialog();
    }

    private void onListSucceeded(ArrayList result) throws Exception {
        onListResult(true, "");
    }

    private void handleListError(java.lang.Throwable throwable) throws Exception {
        String message = TwineApplication.getInstance().getErrorHandler().getErrorMessage(throwable);
        onListResult(false, StringUtils.isEmpty(message)  ? getString(R.string.tw_error_unknown) : message);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Skips the check when getActivity is still null. Otherwise a host that is not a
        // BaseActivity fails at attach, instead of later when progress dialogs or block helpers
        // cast it.
        if (getActivity() != null) {
            if(!(getActivity() instanceof BaseActivity)) {
                throw new ClassCastException(getActivity().toString()
                        + " must extent "
                        + BaseActivity.class.getSimpleName());
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetches the repository from the application's component each time the fragment is
        // created.
        repository = TwineApplication.getInstance().getAppComponent().getRepository();
    }
}
