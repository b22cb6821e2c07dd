/*
 * Loads the liked list page by page through fetch, with busy allowing one request at a time. Each
 * arriving page goes into FeedManager, then publish sends a copy of the whole kept list as a
 * ViewEvent and sets emptyState. ended stops loadNextPage after an empty page until refreshUsers
 * starts over from page 1.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.AutoDisposeViewModel
import app.helpers.ErrorLogger
import app.user.ApiClient
import app.util.FeedManager
import com.mingle.twine.models.FeedUser
import com.uber.autodispose.AutoDispose
import rx.RxUtils
import session.SessionManager

/**
 * The users I liked, latest first, a page at a time, kept in FeedManager. A page that comes back
 * empty ends the list.
 */
class PeopleILikedViewModel(application: Application) : AutoDisposeViewModel(application) {
    private val _loading = MutableLiveData(false)
    private val _emptyState = MutableLiveData<Boolean>()
    private val _autoPlay = MutableLiveData<Boolean>()
    private val _feedUpdates = MutableLiveData<ViewEvent>()
    private val _listReset = MutableLiveData<Unit>()
    private val _refreshing = MutableLiveData(false)
    /**
     * Last page that loaded; 0 before any, so loadNextPage then asks for page 1.
     */
    private var page = 0
    private var busy = false
    private var ended = false

    val loading: LiveData<Boolean> get() = _loading
    val emptyState: LiveData<Boolean> get() = _emptyState
    val autoPlay: LiveData<Boolean> get() = _autoPlay
    val feedUpdates: LiveData<ViewEvent> get() = _feedUpdates
    val listReset: LiveData<Unit> get() = _listReset
    val refreshing: LiveData<Boolean> get() = _refreshing

    /** Shows the kept list, or fetches the first page when there is none. */
    fun loadUsers() {
        _autoPlay.value = FeedManager.getInstance().isAutoPlayEnabled()
        // A list kept from earlier is shown at once, with reset, and no request is made.
        if (FeedManager.getInstance().peopleILiked.isNullOrEmpty()) fetch(1, false) else publish(true)
    }

    fun loadNextPage() {
        if (!ended) fetch(page + 1, false)
    }

    fun refreshUsers(pulled: Boolean) {
        ended = false
        fetch(1, pulled)
    }

    private fun fetch(next: Int, pulled: Boolean) {
        val me = SessionManager.getInstance().getCurrentUser()
        // Calls made while a request runs, or with nobody signed in, are dropped.
        if (busy || me == null) return
        busy = true
        _refreshing.value = pulled
        // Example: refreshUsers(true) sets refreshing only, loadUsers sets loading, and page 2
        // sets neither.
        _loading.value = next == 1 && !pulled
        ApiClient.getInstance().getPeopleILiked(me.id, next)
            .compose(RxUtils.applySchedulers())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({ users ->
                page = next
                ended = users.isEmpty()
                // Page 1 replaces the kept list and later pages append to it: pages of 20 and 15
                // users keep 35.
                if (next == 1) FeedManager.getInstance().clearPeopleILiked()
                FeedManager.getInstance().addPeopleILiked(ArrayList(users))
                // Cleared before publish, so an observer that asks for the next page straight away
                // is not dropped as busy.
                done()
                publish(next == 1)
            }, { e ->
                ErrorLogger.log(e)
                // page and ended are left as they were, so the next loadNextPage asks for the same
                // page again.
                done()
            })
    }

    private fun done() {
        busy = false
        _loading.value = false
        _refreshing.value = false
    }

    private fun publish(reset: Boolean) {
        // Copies the kept list, so the event does not share FeedManager's list; a null list gives
        // an empty event and emptyState true.
        val users = ArrayList(FeedManager.getInstance().peopleILiked.orEmpty())
        _feedUpdates.value = ViewEvent(users, reset)
        _emptyState.value = users.isEmpty()
    }

    /** The whole list to show; reset when it starts again from the first page. */
    class ViewEvent(private val items: List<FeedUser>, private val reset: Boolean) {
        fun getItems(): List<FeedUser> = items

        fun shouldReset(): Boolean = reset
    }
}
