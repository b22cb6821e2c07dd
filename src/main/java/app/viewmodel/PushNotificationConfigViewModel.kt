/*
 * Keeps the setting being edited in setting, starting from the user copy that UserManager holds
 * when the model is built. save sends whatever setting holds through
 * UserManager.updateUserSetting, subscribed on an io thread, and saveEnabled is true only while
 * that request runs.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.user.UserManager
import app.util.SingleLiveEvent
import com.mingle.twine.models.UserSetting
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Edits a copy of the user's push settings. The save item shows once something changed; a save
 * ends with a null error, a failure with its Throwable.
 */
class PushNotificationConfigViewModel(application: Application, private val userRepository: UserManager) : AndroidViewModel(application) {

    val setting = MutableLiveData<UserSetting?>(userRepository.userCopy?.userSetting)
    val saveVisibility = MutableLiveData(false)
    val saveEnabled = MutableLiveData(false)
    val errors = SingleLiveEvent<Throwable?>()

    private val disposables = CompositeDisposable()

    /**
     * No comparison with the stored setting is made, so any call shows the save item.
     */
    fun updateSetting(newSetting: UserSetting) {
        setting.value = newSetting
        saveVisibility.value = true
    }

    fun save() {
        // With no setting, because there was no user copy, save does nothing.
        val current = setting.value ?: return
        saveEnabled.value = true
        disposables.add(userRepository.updateUserSetting(current)
            .subscribeOn(Schedulers.io())
            .subscribe({
                saveEnabled.value = false
                errors.value = null
            }, {
                saveEnabled.value = false
                errors.value = it
            }))
    }

    /**
     * Disposing here stops a running save from reporting back to this model.
     */
    override fun onCleared() {
        disposables.clear()
    }
}
