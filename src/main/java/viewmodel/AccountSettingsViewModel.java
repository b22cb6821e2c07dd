/*
 * Publishes the account screen's state as LiveData and runs three server calls on the session
 * user, each skipped when there is no user. All subscriptions share one CompositeDisposable, which
 * is cleared when the view model is cleared.
 */
package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;

import app.user.ApiClient;
import io.reactivex.disposables.CompositeDisposable;
import session.SessionManager;

/** The signed-in account's settings: reloads them, saves the session user's edits, deletes the account. */
public class AccountSettingsViewModel extends ViewModel {

    /**
     * Result of deleteAccount: success carries no error and navigation home, failure carries the
     * error and no navigation.
     */
    public static class DeleteResult {
        private final Throwable error;
        private final boolean navigateHome;

        public DeleteResult(Throwable error, boolean navigateHome) {
            this.error = error;
            this.navigateHome = navigateHome;
        }

        public Throwable getError() { return error; }

        public boolean shouldNavigateHome() { return navigateHome; }
    }

    /**
     * Starts false, so saving stays off until setEditEnabled(true).
     */
    private final MutableLiveData<Boolean> saveEnabled = new MutableLiveData<>(false);
    private final MutableLiveData<Throwable> loadError = new MutableLiveData<>();
    private final MutableLiveData<DeleteResult> deleteResult = new MutableLiveData<>();
    private final MutableLiveData<Throwable> saveError = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public MutableLiveData<Boolean> getSaveEnabled() { return saveEnabled; }

    public MutableLiveData<Throwable> getLoadError() { return loadError; }

    public MutableLiveData<DeleteResult> getDeleteResult() { return deleteResult; }

    /** Null once a save went through. */
    public MutableLiveData<Throwable> getSaveError() { return saveError; }

    public void setEditEnabled(boolean enabled) {
        saveEnabled.setValue(enabled);
    }

    /**
     * The fetched user replaces the session's copy. A failure is posted to loadError.
     */
    public void refresh() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null) return;
        disposables.add(ApiClient.getInstance()
                .fetchUser(user.getId(), new Base(TwineApplication.getInstance()).getParams())
                .subscribe(SessionManager.getInstance()::saveUser, loadError::setValue));
    }

    public void save() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null) return;
        // The session user object itself is sent, so edits must already be applied to it before
        // save is called.
        disposables.add(ApiClient.getInstance().updateUser(user.getId(), user).subscribe(saved -> {
            SessionManager.getInstance().saveUser(saved);
            saveEnabled.setValue(false);
            // Posting null marks success, which lets an observer tell a finished save from an
            // error.
            saveError.setValue(null);
        }, saveError::setValue));
    }

    public void deleteAccount() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null) return;
        disposables.add(ApiClient.getInstance().deleteAccount(user.getId()).subscribe(
                () -> deleteResult.setValue(new DeleteResult(null, true)),
                e -> deleteResult.setValue(new DeleteResult(e, false))));
    }

    @Override
    protected void onCleared() {
        // Clearing stops pending calls so none sets LiveData after the view model is gone.
        disposables.clear();
    }
}
