/*
 * Loads the stored notification list off the main thread and publishes it to the UI through
 * LiveData, along with derived all-read, empty and loading flags. ensureLoaded triggers the local
 * load only once. refreshNotifications first fetches from the server and then rereads local
 * storage. A ReloadNotifications event on the EventBus reruns the local load. markAsRead persists
 * the read state, updates the notification object in place, recomputes allRead and emits the
 * opened notification once. The instance registers with the EventBus on creation and unregisters,
 * disposing every subscription, in onCleared.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.rx.RxSchedulers
import app.storage.DataAccess
import app.util.FeedManager
import app.util.SingleLiveEvent
import com.mingle.twine.models.Notification
import com.mingle.twine.models.eventbus.ReloadNotifications
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotificationViewModel(application: Application) : AndroidViewModel(application) {

    private val notifications: MutableLiveData<List<Notification>> = MutableLiveData()
    private val allRead: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * SingleLiveEvent delivers each opened notification to observers once, not on every
     * re-observation.
     */
    private val openedNotification: SingleLiveEvent<Notification> = SingleLiveEvent()
    private val loading: MutableLiveData<Boolean> = MutableLiveData()
    private val empty: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Holds every load, refresh and mark-read subscription so that onCleared can cancel them
     * together.
     */
    private val disposables = CompositeDisposable()

    init {
        // Must be paired with the unregister in onCleared, or the EventBus keeps a reference to a
        // cleared view model.
        EventBus.getDefault().register(this)
    }

    fun ensureLoaded() {
        // Any published value counts as loaded, including the empty list set when storage returns
        // nothing, so a second call does not reload.
        if (notifications.value != null) return
        loadNotifications()
    }

    private fun loadNotifications() {
        val loadNotifications = Single.fromCallable { DataAccess.getNotificationsSync() }
            .compose(RxSchedulers.applySchedulers())
            .doOnSubscribe { loading.value = true }
            .doOnEvent { _, _ -> loading.value = false }
            .subscribe({
                if (it != null && it.isNotEmpty()) {
                    // The full list is kept only when no sale is active and the user is verified.
                    // For example, a verified user during a sale goes through the filter but still
                    // keeps everything, because the predicate returns true for verified users.
                    if (!FeedManager.getInstance().isSaleActive() && FeedManager.getInstance().isVerifiedUser()) {
                        notifications.value = it
                    }
                    else {
                        // "who_viewed_me" notifications are only kept for users who may see them
                        notifications.value = it.filter {
                            // Unverified users lose items whose type matches who_viewed_me
                            // case-insensitively; items with a null info or type do not match and
                            // are kept.
                            if (FeedManager.getInstance().isVerifiedUser()) true
                            else !"who_viewed_me".equals(it.getInfo()?.getType(), true)
                        }
                    }
                } else {
                    notifications.value = listOf()
                }

                // True once every notification is read, an empty list included.
                allRead.value = notifications.value?.all { it.isRead() } ?: false
                // Computed from the list just assigned, so a null or empty result always shows the
                // empty state.
                empty.value = notifications.value.isNullOrEmpty()
            }, {
                // On failure only the stack trace is printed; the published list is left as it
                // was, and doOnEvent still clears loading.
                it.printStackTrace()
            })

        disposables.add(loadNotifications)
    }

    fun refreshNotifications() {
        // The server fetch's own result is discarded; the map rereads storage on the io scheduler,
        // and the result is delivered on the main thread for the LiveData writes.
        val load = DataAccess.fetchNotifications()
            .observeOn(Schedulers.io())
            .map { DataAccess.getNotificationsSync() }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.value = true }
            .doOnEvent { _, _ -> loading.value = false }
            .subscribe({
                if (it != null && it.isNotEmpty()) {
                    // The reread list is published as is.
                    notifications.value = it
                } else {
                    notifications.value = listOf()
                }

                allRead.value = notifications.value?.all { it.isRead() } ?: false
                empty.value = notifications.value.isNullOrEmpty()
            }, {
                it.printStackTrace()
            })

        disposables.add(load)
    }

    fun markAsRead(notification: Notification) {
        // An already-read notification skips the storage write and emits no opened event.
        if (!notification.isRead()) {
            disposables.add(Completable.fromAction {
                DataAccess.markNotificationRead(notification.getId())
            }.compose(RxSchedulers.applySchedulers<Any>()).subscribe({
                // Mutates the same object held in the published list, so the allRead recomputation
                // below sees the change without re-emitting notifications.
                notification.setRead(true)
                openedNotification.value = notification
                allRead.value = notifications.value?.all { it.isRead() } ?: false
            }, {
                it.printStackTrace()
            }))
        }
    }

    override fun onCleared() {
        // Disposing cancels in-flight loads so that their callbacks cannot write LiveData after
        // clearing.
        disposables.dispose()
        EventBus.getDefault().unregister(this)
    }

    fun getAllRead(): MutableLiveData<Boolean> {
        return allRead
    }

    fun getOpenedNotification(): SingleLiveEvent<Notification> {
        return openedNotification
    }

    fun getNotifications(): LiveData<List<Notification>> {
        return notifications
    }

    fun getEmpty(): LiveData<Boolean> {
        return empty
    }

    fun getLoading(): LiveData<Boolean> {
        return loading
    }

    /**
     * MAIN thread mode keeps loadNotifications' LiveData writes on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReloadNotifications) {
        loadNotifications()
    }

}
