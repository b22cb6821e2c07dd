package app.user

import android.app.Application
import app.core.AppConfig
import app.core.SessionManager
import app.helpers.BlockHelper
import app.rx.SchedulerUtils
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
import io.reactivex.j_2
import io.reactivex.t_2
import so.c_2

class UserManager(private val application: Application, private val appRepository: ApiClient) {

    private fun unblockUserLocally(userId: Int) {
        val user = SessionManager.getInstance().user
        // Only when a session user exists and actually has this id blocked is the list rewritten
        // and saved; otherwise storage is left as it was.
        if (user != null && BlockHelper.isBlockedUser(user.blockedUserIds, userId)) {
            user.blockedUserIds = BlockHelper.removeBlockedUser(user.blockedUserIds, userId)
            SessionManager.getInstance().saveUser(user)
        }
        // The success event is built even when nothing was removed locally, so listeners hear
        // about every successful call.
        c_2.d().m(UnblockUserEvent().apply {
            status = "unblock_user_success"
            this.userId = userId
        })
    }

    private fun onFeedSearchHiddenUpdated(
        updateFeedSearchHiddenRequest: UpdateFeedSearchHidden,
        updateResult: Any?
    ) {
        val user = currentUser
        // This sets the flag on the session's user object only; no saveUser call follows here.
        user?.isFeedSearchHidden = updateFeedSearchHiddenRequest.isFeedSearchHidden
        c_2.d().m(FeedSearchHiddenChanged(updateFeedSearchHiddenRequest.isFeedSearchHidden))
    }

    private fun onUserSettingUpdated(newUserSetting: UserSetting, response: Any?) {
        val user = SessionManager.getInstance().user
        // Requires a session user; the result of the user getter is not null-checked before
        // assignment.
        user.userSetting = newUserSetting
        SessionManager.getInstance().saveUser(user)
        c_2.d().m(UserSetttingUpdatedEvent())
    }

    val userCopy : User?
        get()  {
            val gson = Gson()
            // The JSON round trip gives a separate object, so edits to the copy do not touch the
            // session user. With no session user, toJson gives "null" and the copy is null.
            val userCopy = gson.fromJson(gson.toJson(currentUser), User::class.java)
            userCopy?.let { user ->
                if( user.userSetting == null) {
                    // A missing setting is filled with all options true, on the copy only.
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

    fun updateLabels(selectedLabelNames: MutableList<String>): t_2<ArrayList<Label>> {
        val user = currentUser
        // Without enabled label settings no request is made and an empty stream is returned.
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
        return t_2.empty()
    }

    private fun invokeLabelsCallback(
        user: User,
        labels: ArrayList<Label>,
    ) {
        // Known labels are matched by name, not id.
        val set = HashSet<Any>()
        for (l in user.labelSetting.availableLabels) {
            set.add(l.name)
        }
        // Ids follow the server's order, e.g. labels [A(id 3), B(id 7)] give [3, 7].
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
        // The second callback receives the throwable and sends the failed event instead of
        // changing local state.
        return ApiClient.getInstance().unblockUserRequest(userId).n { unblockUserLocally(userId) }
            .o { failureThrowable -> invokeFailureCallback(userId, failureThrowable) }
    }

    private fun invokeFailureCallback(userId: Int, failureThrowable: Throwable?) {
        c_2.d().m(UnblockUserEvent().apply {
            status = "unblock_user_failed"
            this.userId = userId
        })
        ip.a_2.a.c(failureThrowable)
    }

    fun updateFeedSearchHidden(userId: Int, isFeedSearchHidden: Boolean): t_2<Any> {
        val updateFeedSearchHiddenRequest =
            UpdateFeedSearchHidden(application).apply{
                this.userId = userId
                this.isFeedSearchHidden = isFeedSearchHidden
            }
        return (ApiClient.getInstance().updateFeedSearchHiddenRequest(
            updateFeedSearchHiddenRequest.userId,
            updateFeedSearchHiddenRequest
        ))
            .doOnNext { onFeedSearchHiddenUpdated(updateFeedSearchHiddenRequest, it) }
    }

    fun updateUser(newUser: User): t_2<User> {
        // The sale state is read before the request, so the callback compares the state before and
        // after the update.
        val isActiveSale: Boolean = FeedManager.getInstance().isSaleActive()
        // This overwrites deviceId on the caller's object.
        newUser.deviceId = AppConfig.getInstance().getDeviceId(application)
        return ApiClient.getInstance().updateUserRequest(newUser.id, newUser)
            .flatMapSingle { user ->
                Single.fromCallable { DataAccess.copyUserSync(user) }
                    .x(fk.a_2.b())
            }
            .doOnNext { user -> invokeUserReloadCallback(isActiveSale, user) }
            .compose(SchedulerUtils.ioToMain())
    }

    private fun invokeUserReloadCallback(isActiveSale: Boolean, user: User?) {
        SessionManager.getInstance().saveUserLocally(user)
        c_2.d().m(UserReloadedEvent())
        // Refresh unless the sale campaign state still matches the one seen before the update
        if (user?.saleEventCampaign?.isActive != isActiveSale) {
            FeedManager.getInstance().refreshNotificationCount(application.applicationContext)
        }
    }

    fun updateUserSetting(newUserSetting: UserSetting): t_2<Any> {
        val request = UpdateUserSetting(application, newUserSetting)
        return ApiClient.getInstance().updateUserSettingRequest(request.userId, request)
            .observeOn(fk.a_2.b())
            .doOnNext { response ->
                onUserSettingUpdated(newUserSetting, response)
            }
            .observeOn(ij.a_2.a())
    }

    private val currentUser: User?
        get() = SessionManager.getInstance().user

    fun getDailySetOfFeedUsers() : Single<ArrayList<FeedUser>> {
        return ApiClient.getInstance().fetchDailySetOfFeedUsers().e(SchedulerUtils.ioToMain())
    }

    fun sendDailySetIds(ids : List<Int>) : j_2<JsonObject> {
        return ApiClient.getInstance().sendDailySetIdsRequest(ids).f(SchedulerUtils.ioToMain())
    }
}
