/*
 * Holds the online users' paging state and publishes it as LiveData. load sets the banner, then
 * shows the list kept in FeedManager or fetches page 1. fetch allows one request at a time and is
 * auto-disposed with this view model. Page 1 replaces the kept list and later pages append to it.
 * publish sends a copy of the whole kept list plus an empty flag. Errors are only logged and clear
 * the flags.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.uber.autodispose.AutoDispose;

import java.util.ArrayList;
import java.util.List;

import app.base.AutoDisposeViewModel;
import app.helpers.ErrorLogger;
import app.user.ApiClient;
import app.util.FeedManager;
import rx.RxUtils;
import session.SessionManager;

/**
 * The users online now, a page at a time. Pages are kept in FeedManager's online list; a page
 * that comes back empty ends the list. The banner invites users who hide their own online status.
 */
public class OnlineUsersViewModel extends AutoDisposeViewModel {
    private final MutableLiveData<Boolean> refreshing = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> searchMode = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> autoUpdate = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> emptyState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> onlineBanner = new MutableLiveData<>();
    private final MutableLiveData<OnlineStatus> onlineStatus = new MutableLiveData<>();
    private final MutableLiveData<Boolean> active = new MutableLiveData<>(false);
    private int page;
    private boolean loading, ended;

    public OnlineUsersViewModel(@NonNull Application application) {
        super(application);
    }

    /** Shows the kept list, or fetches the first page when there is none. */
    public void load() {
        User me = SessionManager.getInstance().getCurrentUser();
        // The banner is off when there is no user or no user settings.
        onlineBanner.setValue(me != null && me.getUserSetting() != null && !me.getUserSetting().isOnlineStatusVisible());
        List<FeedUser> kept = FeedManager.getInstance().getWhoOnlineUsers();
        // A null or empty kept list is fetched without the spinner. Otherwise the kept list is
        // shown as a reset.
        if (kept == null || kept.isEmpty()) refresh(false);
        else publish(true);
    }

    public void refresh(boolean showSpinner) {
        // ended is reset so loadMore works again after a refresh.
        ended = false;
        fetch(1, showSpinner);
    }

    public void loadMore() {
        // After an empty page, loadMore does nothing until refresh.
        if (!ended) fetch(page + 1, false);
    }

    private void fetch(int nextPage, boolean showSpinner) {
        // A call made while a request is in flight is dropped, not queued. A refresh during
        // loadMore still has already reset ended.
        if (loading) return;
        loading = true;
        // With showSpinner false this also turns off any spinner still showing.
        refreshing.setValue(showSpinner);
        // autoUpdate marks later pages only: a loadMore after page 2 asks for 3 and sets it true.
        if (nextPage > 1) autoUpdate.setValue(true);
        ApiClient.getInstance().getOnlineUsers(nextPage)
                .compose(RxUtils.applySchedulers())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(users -> {
                    page = nextPage;
                    ended = users.isEmpty();
                    // Page 1 is copied into a new list before FeedManager keeps it.
                    if (nextPage == 1) FeedManager.getInstance().setWhoOnlineUsers(new ArrayList<>(users));
                    else FeedManager.getInstance().addWhoOnlineUsers(users);
                    // Flags are cleared before publishing, so observers see the list with loading
                    // already over.
                    done();
                    publish(nextPage == 1);
                }, e -> {
                    ErrorLogger.log(e);
                    // On error, page and ended stay as they were, so the next loadMore asks for
                    // the same page again.
                    done();
                });
    }

    private void done() {
        loading = false;
        refreshing.setValue(false);
        autoUpdate.setValue(false);
    }

    private void publish(boolean reset) {
        // A copy is published, so later appends to FeedManager's list don't change what observers
        // hold.
        List<FeedUser> users = new ArrayList<>(FeedManager.getInstance().getWhoOnlineUsers());
        onlineStatus.setValue(new OnlineStatus(users, reset));
        emptyState.setValue(users.isEmpty());
    }

    public void enterSelection() {
        active.setValue(true);
    }

    public void exitSelection() {
        active.setValue(false);
    }

    public LiveData<Boolean> getRefreshing() {
        return refreshing;
    }

    public LiveData<Boolean> getSearchMode() {
        return searchMode;
    }

    public LiveData<Boolean> getAutoUpdate() {
        return autoUpdate;
    }

    public LiveData<Boolean> getEmptyState() {
        return emptyState;
    }

    public LiveData<Boolean> getOnlineBanner() {
        return onlineBanner;
    }

    public LiveData<OnlineStatus> getOnlineStatus() {
        return onlineStatus;
    }

    public LiveData<Boolean> getActive() {
        return active;
    }

    /** The whole list to show; reset when it starts again from the first page. */
    public static class OnlineStatus {
        /**
         * The whole kept list at publish time, not only the newest page.
         */
        private final List<FeedUser> users;
        private final boolean reset;

        OnlineStatus(List<FeedUser> users, boolean reset) {
            this.users = users;
            this.reset = reset;
        }

        public List<FeedUser> getUsers() {
            return users;
        }

        public boolean isReset() {
            return reset;
        }
    }
}
