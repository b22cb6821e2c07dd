/*
 * Registers with EventBus on creation and unregisters in onCleared. start sets locked when the
 * session user has a non-empty unlockType, asks for the upload tutorial when the user has no
 * videos, and loads the first page behind a full-screen loader. loadVideos pages through
 * getFeedVideos with only one request at a time, fetching on an io thread and delivering on the
 * main thread. Each page is added to the kept list, and a copy of the whole list is published.
 * FeedUserChangeEvent posts the changed user's id.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.helpers.ErrorLogger
import app.user.ApiClient
import com.mingle.twine.models.FeedVideo
import com.mingle.twine.models.eventbus.FeedUserChangeEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import session.SessionManager

/**
 * The video feed: pages of videos from the server, and whether it is locked for the user (the
 * server's unlock_type names what unlocks it).
 */
class FeedVideoViewModel : ViewModel() {
    /** All videos loaded so far; recreateAdapter after a fresh first page. */
    class VideosResult(val videos: List<FeedVideo>, val recreateAdapter: Boolean)

    val locked = MutableLiveData<Boolean>()
    val showUploadTutorial = MutableLiveData<Boolean>()
    val hasVideos = MutableLiveData<Boolean>()
    val updatedUserId = MutableLiveData<Int>()
    val videosResult = MutableLiveData<VideosResult>()
    val resetEvent = MutableLiveData<Unit>()
    val fullLoading = MutableLiveData(false)
    val refreshing = MutableLiveData(false)

    private val videos = ArrayList<FeedVideo>()
    private val disposables = CompositeDisposable()
    private var page = 0
    private var loading = false
    private var endReached = false

    init {
        EventBus.getDefault().register(this)
    }

    fun start() {
        val user = SessionManager.getInstance().currentUser
        // With no user, unlockType is null, so isNullOrEmpty is true and locked becomes false.
        locked.value = !user?.unlockType.isNullOrEmpty()
        showUploadTutorial.value = user != null && user.videos.isNullOrEmpty()
        fullLoading.value = true
        loadVideos(true)
    }

    fun reload() {
        resetEvent.value = Unit
        loadVideos(true)
    }

    /** The next page, or the first again when fresh; a page already loading is not asked twice. */
    @JvmOverloads
    fun loadVideos(fresh: Boolean = false) {
        // refreshing is cleared even when the call is skipped, so a pull-to-refresh spinner stops.
        if (loading || (!fresh && endReached)) {
            refreshing.value = false
            return
        }
        loading = true
        // A fresh load asks for page 1. Otherwise the next page is requested: after page 2 it asks
        // for 3.
        val next = if (fresh) 1 else page + 1
        disposables.add(ApiClient.getInstance().getFeedVideos(next)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEvent { _, _ ->
                loading = false
                fullLoading.value = false
                refreshing.value = false
            }
            .subscribe({ list ->
                if (fresh) videos.clear()
                videos.addAll(list)
                page = next
                // An empty page stops further non-fresh loads until a fresh one.
                endReached = list.isEmpty()
                hasVideos.value = videos.isNotEmpty()
                // A copy is published so later appends don't change what observers already hold.
                videosResult.value = VideosResult(ArrayList(videos), fresh)
            }, ErrorLogger::log))
    }

    /**
     * Main-thread delivery lets setValue be used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FeedUserChangeEvent) {
        updatedUserId.value = event.userId
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
        disposables.clear()
    }
}
