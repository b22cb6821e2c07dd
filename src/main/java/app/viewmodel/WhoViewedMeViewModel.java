/*
 * Shows who viewed the signed-in user's profile, latest first, loaded a page at a time. Pages are
 * fetched through ApiClient and the combined list is kept in FeedManager, so it outlives this view
 * model. publish() then filters that list by the search query into the users LiveData. The flags
 * loading and ended decide whether refresh() and loadMore() may start a request, and refreshing
 * mirrors loading for the screen's spinner.
 */
package app.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.uber.autodispose.AutoDispose;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.base.AutoDisposeViewModel;
import app.helpers.ErrorLogger;
import app.user.ApiClient;
import app.util.FeedManager;
import rx.RxUtils;
import session.SessionManager;

/**
 * Who viewed my profile, latest first, a page at a time, kept in FeedManager. A search query shows
 * only the viewers whose names contain it. A page that comes back empty ends the list.
 */
public class WhoViewedMeViewModel extends AutoDisposeViewModel {
    /**
     * Holds the filtered copy that publish() builds from FeedManager's list. It is rebuilt after
     * each successful page and after each query change.
     */
    private final MutableLiveData<List<FeedUser>> users = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshing = new MutableLiveData<>(false);
    /**
     * Kept trimmed and lower-cased with Locale.ROOT, so it matches names lowered the same way in
     * publish(). An empty query lets every viewer through.
     */
    private String query = "";
    /**
     * This is the last page that arrived successfully. It only moves forward in the success branch
     * of fetch, so a failed page is asked for again on the next loadMore.
     */
    private int page;
    /**
     * loading drops any fetch requested while one is in flight. ended stops loadMore once a page
     * comes back empty, until refresh() clears it.
     */
    private boolean loading, ended;

    public WhoViewedMeViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<FeedUser>> getUsers() {
        return users;
    }

    public LiveData<Boolean> getRefreshing() {
        return refreshing;
    }

    /** Shows the kept list, or fetches the first page when there is none. */
    public void load() {
        List<FeedUser> kept = FeedManager.getInstance().getViewedMe();
        // A kept list from an earlier screen is shown without a request. Only a missing or empty
        // list triggers page 1.
        if (kept == null || kept.isEmpty()) refresh();
        else publish();
    }

    public void refresh() {
        // Clearing ended lets loadMore work again after a refresh, even if the list had run out
        // before.
        ended = false;
        fetch(1);
    }

    public void loadMore() {
        // For example, with page 3 loaded this asks for page 4.
        if (!ended) fetch(page + 1);
    }

    public void setSearchQuery(String query) {
        this.query = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        publish();
    }

    private void fetch(int next) {
        User me = SessionManager.getInstance().getCurrentUser();
        // A fetch started while another runs is dropped, not queued, so a refresh during loadMore
        // does nothing.
        if (loading || me == null) return;
        loading = true;
        refreshing.setValue(true);
        ApiClient.getInstance().getWhoViewedMe(me.getId(), next)
                .compose(RxUtils.applySchedulers())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(list -> {
                    page = next;
                    ended = list.isEmpty();
                    // Page 1 replaces the kept list and later pages append to it. The old list is
                    // cleared only once the answer arrives, so it stays on screen while loading.
                    if (next == 1) FeedManager.getInstance().clearViewedMe();
                    FeedManager.getInstance().addViewedMe(new ArrayList<>(list));
                    done();
                    publish();
                }, e -> {
                    // A failure leaves page, ended and the list as they were and only resets the
                    // loading state.
                    ErrorLogger.log(e);
                    done();
                });
    }

    private void done() {
        loading = false;
        refreshing.setValue(false);
    }

    private void publish() {
        List<FeedUser> shown = new ArrayList<>();
        List<FeedUser> kept = FeedManager.getInstance().getViewedMe();
        if (kept != null) {
            for (FeedUser user : kept) {
                // For example, the query "ann" keeps "Joanna". A viewer with a null name is shown
                // only while the query is empty.
                if (TextUtils.isEmpty(query) || (user.getName() != null && user.getName().toLowerCase(Locale.ROOT).contains(query))) shown.add(user);
            }
        }
        users.setValue(shown);
    }
}
