/*
 * Wraps the server calls that change the current user's profile, labels, settings, search
 * visibility and block list. Each update returns an Rx stream whose side effects write the
 * server's answer into the session user through SessionManager and then post an EventBus event.
 * The local state therefore changes only when a caller subscribes and the request succeeds. The
 * streams do not all end on the same thread: some pass through SchedulerUtils.ioToMain or end on
 * the Android main thread, while unblockUser and updateFeedSearchHidden apply no scheduler here.
 */
package app.user

import android.app.Application
import app.core.AppConfig
import session.SessionManager
import app.helpers.BlockHelper
import rx.SchedulerUtils
import app.storage.DataAccess
import app.util.FeedManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.Label
import com.mingle.twine.models.User
import com.mingle.twine.models.UserSetting
import com.mingle.twine.models.eventbus.FeedSearchHiddenChanged
import com.mingle.twine.models.eventbus.UnblockUserEvent
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.models.eventbus.UserSetttingUpdatedEvent
import com.mingle.twine.models.requests.Base
import com.mingle.twine.models.requests.UpdateFeedSearchHidden
import com.mingle.twine.models.requests.UpdateUserSetting
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.Flowable
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

class UserManager(private val application: Application, private val appRepository: ApiClient) {

    /**
     * The blocked id is removed and saved only when a session user exists and lists it, but the
     * success event is posted in every case.
     */
    private fun unblockUserLocally(userId: Int) {
        val user = SessionManager.getInstance().currentUser
        if (user != null && BlockHelper.isBlockedUser(user.blockedUserIds, userId)) {
            user.blockedUserIds = BlockHelper.removeBlockedUser(user.blockedUserIds, userId)
            SessionManager.getInstance().saveUser(user)
        }
        EventBus.getDefault().post(UnblockUserEvent().apply {
            status = "unblock_user_success"
            this.userId = userId
        })
    }

    private fun onFeedSearchHiddenUpdated(
        updateFeedSearchHiddenRequest: UpdateFeedSearchHidden,
        updateResult: Any?
    ) {
        // The flag is set on the in-memory session user; the event carries the requested value and
        // is posted even when there is no session user.
        val user = currentUser
        user?.isFeedSearchHidden = updateFeedSearchHiddenRequest.isFeedSearchHidden
        EventBus.getDefault().post(FeedSearchHiddenChanged(updateFeedSearchHiddenRequest.isFeedSearchHidden))
    }

    private fun onUserSettingUpdated(newUserSetting: UserSetting, response: Any?) {
        // An answer that arrives once the session user is gone, as after logout, changes nothing.
        val user = SessionManager.getInstance().currentUser ?: return
        user.userSetting = newUserSetting
        // The setting is saved before the event is posted, so listeners read the new value.
        SessionManager.getInstance().saveUser(user)
        EventBus.getDefault().post(UserSetttingUpdatedEvent())
    }

    /**
     * Returns a deep copy made by a Gson round trip, so edits to it do not touch the session user.
     * A null session user yields null. A missing setting is filled with a default that has the
     * user's id and all six options true.
     */
    val userCopy : User?
        get()  {
            val gson = Gson()
            val userCopy = gson.fromJson(gson.toJson(currentUser), User::class.java)
            userCopy?.let { user ->
                if( user.userSetting == null) {
                    user.userSetting = UserSetting().apply {
                        userId = user.id
                        option1 = true
                        option2 = true
                        option3 = true
                        option4 = true
                        option5 = true
                        option6 = true
                    }
                }
            }

            return userCopy
        }

    fun updateLabels(selectedLabelNames: MutableList<String>): Observable<ArrayList<Label>> {
        val user = currentUser
        // Without a user whose label feature is enabled, the empty stream completes without
        // emitting and nothing is sent.
        if (user != null && user.labelSetting != null && user.labelSetting.isLabelsEnabled ) {
            val baseRequest = Base(application)
            val req = baseRequest.params
            req["labels"] = selectedLabelNames
            return appRepository.updateLabelsRequest(user.id, req)
                .doOnNext {
                    invokeLabelsCallback(user, it)
                }
                .compose(SchedulerUtils.ioToMain())
        }
        return Observable.empty()
    }

    /**
     * Merges the server's labels into the user's known labels by name and stores them. Example:
     * known {A, B}, server returns [B(2), C(3)] → known becomes A, B, C; labels = [B, C]; labelIds
     * = [2, 3].
     */
    private fun invokeLabelsCallback(
        user: User,
        labels: ArrayList<Label>,
    ) {
        val set = HashSet<Any>()
        for (l in user.labelSetting.availableLabels) {
            set.add(l.name)
        }
        val labelIds = IntArray(labels.size)
        for (i in labels.indices) {
            val l = labels[i]
            // Keep the known labels in sync with the ones returned by the server
            if (!set.contains(l.name)) {
                user.labelSetting.availableLabels.add(l)
            }
            labelIds[i] = l.id
        }
        user.labels = labels
        user.labelIds = labelIds
        SessionManager.getInstance().saveUser(user)
    }

    fun unblockUser(userId: Int): Completable {
        // On error the failure event is posted and logged, and the error still reaches the
        // subscriber; local state changes only on completion.
        return ApiClient.getInstance().unblockUserRequest(userId).doOnComplete { unblockUserLocally(userId) }
            .doOnError { failureThrowable -> invokeFailureCallback(userId, failureThrowable) }
    }

    private fun invokeFailureCallback(userId: Int, failureThrowable: Throwable?) {
        EventBus.getDefault().post(UnblockUserEvent().apply {
            status = "unblock_user_failed"
            this.userId = userId
        })
        timber.log.Timber.e(failureThrowable)
    }

    fun updateFeedSearchHidden(userId: Int, isFeedSearchHidden: Boolean): Observable<Any> {
        val updateFeedSearchHiddenRequest =
            UpdateFeedSearchHidden(application).apply{
                this.userId = userId
                this.isFeedSearchHidden = isFeedSearchHidden
            }
        // The request object carries both the user id and the new flag.
        return (ApiClient.getInstance().updateFeedSearchHiddenRequest(
            updateFeedSearchHiddenRequest.userId,
            updateFeedSearchHiddenRequest
        ))
            .doOnNext { onFeedSearchHiddenUpdated(updateFeedSearchHiddenRequest, it) }
    }

    fun updateUser(newUser: User): Observable<User> {
        // The sale state is read when the call is made, before the request, so it can be compared
        // with the user the server returns.
        val isActiveSale: Boolean = FeedManager.getInstance().isSaleActive()
        // The caller's User object itself is changed to carry this device's id before it is sent.
        newUser.deviceId = AppConfig.getInstance().getDeviceId(application)
        return ApiClient.getInstance().updateUserRequest(newUser.id, newUser)
            .flatMapSingle { user ->
                Single.fromCallable { DataAccess.saveCurrentUser(user) }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            }
            .doOnNext { user -> invokeUserReloadCallback(isActiveSale, user) }
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The returned user is saved to the session, then the reload event is posted. The notification
     * count is refreshed only when the sale state changed: false before and true after refreshes;
     * true both times does not. A null user counts as inactive.
     */
    private fun invokeUserReloadCallback(isActiveSale: Boolean, user: User?) {
        SessionManager.getInstance().saveUser(user)
        EventBus.getDefault().post(UserReloadedEvent())
        // Refresh unless the sale campaign state still matches the one seen before the update
        if ((user?.saleEventCampaign?.isActive == true) != isActiveSale) {
            FeedManager.getInstance().refreshNotificationCount(application.applicationContext)
        }
    }

    fun updateUserSetting(newUserSetting: UserSetting): Observable<Any> {
        val request = UpdateUserSetting(application, newUserSetting)
        return ApiClient.getInstance().updateUserSettingRequest(request.userId, request)
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnNext { response ->
                onUserSettingUpdated(newUserSetting, response)
            }
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * Read from SessionManager on each access, never cached here.
     */
    private val currentUser: User?
        get() = SessionManager.getInstance().currentUser

    fun getDailySetOfFeedUsers() : Single<ArrayList<FeedUser>> {
        // A pass-through call: no local state changes, only the ioToMain threading is added.
        return ApiClient.getInstance().fetchDailySetOfFeedUsers().compose(SchedulerUtils.ioToMain())
    }

    fun sendDailySetIds(ids : List<Int>) : Flowable<JsonObject> {
        return ApiClient.getInstance().sendDailySetIdsRequest(ids).compose(SchedulerUtils.ioToMain())
    }
}
