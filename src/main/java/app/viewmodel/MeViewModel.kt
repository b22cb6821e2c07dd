package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.user.ApiClient
import app.user.UserManager
import app.util.FeedManager
import app.util.SingleLiveEvent
import com.mingle.twine.models.User
import com.mingle.twine.models.UserMedia
import com.mingle.twine.models.UserSetting
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import session.SessionManager

/** The Me tab's state: the user shown, its media, and the switch changes to send to the server. */
class MeViewModel(application: Application, private val userRepository: UserManager) : AndroidViewModel(application) {

    /** A switch change to send: which action, and the value asked for. */
    class ActionResult(val actionType: Int, val isEnabled: Boolean)

    val actionResults = SingleLiveEvent<ActionResult>()
    val userLiveData = MutableLiveData<User>()
    val settingLiveData = SingleLiveEvent<UserSetting>()
    val errorLiveData = SingleLiveEvent<String>()
    val plusUserLiveData = MutableLiveData<User>()

    private var mediaList: ArrayList<UserMedia>? = null
    private val disposables = CompositeDisposable()

    /** 1 while a random reward waits unclaimed and unexpired, else 0. */
    val rewardCount: Int
        get() = FeedManager.getInstance().randomRewardStatus?.let { if (it.isClaimed || it.isExpired) 0 else 1 } ?: 0

    fun getMediaList(): ArrayList<UserMedia>? = mediaList

    fun loadInitialData() {
        val user = SessionManager.getInstance().currentUser ?: return
        showUser(user)
        plusUserLiveData.value = user
        loadUserMedia(user.id)
    }

    fun clearMediaState() {
        mediaList = null
    }

    /** Fetches the user again and shows its photos and videos. */
    fun loadUserMedia(userId: Int) {
        disposables.add(ApiClient.getInstance().fetchUser(userId, emptyMap())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showUser(it) }, { errorLiveData.value = it.message ?: "" }))
    }

    fun setFeedSearchHidden(hidden: Boolean) {
        actionResults.value = ActionResult(ACTION_FEED_SEARCH_HIDDEN, hidden)
    }

    fun setProfileVisibility(visible: Boolean) {
        val setting = userRepository.userCopy?.userSetting ?: return
        setting.isOnlineStatusVisible = visible
        settingLiveData.value = setting
    }

    fun handleActionResult(success: Boolean, message: String) = handleResult(success, message)

    fun handleUserResult(success: Boolean, message: String) = handleResult(success, message)

    fun handleSettingResult(success: Boolean, message: String) = handleResult(success, message)

    /** Shows the stored user again, so the switches fall back to it after a failure. */
    private fun handleResult(success: Boolean, message: String) {
        if (!success) errorLiveData.value = message
        SessionManager.getInstance().currentUser?.let { userLiveData.value = it }
    }

    private fun showUser(user: User) {
        val media = ArrayList<UserMedia>()
        user.photos?.let { media.addAll(it) }
        user.videos?.let { media.addAll(it) }
        mediaList = media
        userLiveData.value = user
    }

    override fun onCleared() {
        disposables.clear()
    }

    companion object {
        const val ACTION_FEED_SEARCH_HIDDEN = 1
    }
}
