package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.user.ApiClient
import io.reactivex.disposables.CompositeDisposable
import session.SessionManager

/** The banned screen: the account may still be deleted while a user is signed in. */
class BannedViewModel(application: Application) : AndroidViewModel(application) {

    private val deleteResult = MutableLiveData<Boolean?>()
    private val errorEvent = MutableLiveData<Throwable?>()
    private val disposables = CompositeDisposable()

    /** true while the deletion runs. */
    fun getDeleteResult(): LiveData<Boolean?> = deleteResult

    /** The deletion's error, or null once the account is deleted. */
    fun getErrorEvent(): LiveData<Throwable?> = errorEvent

    fun shouldShowCodeButton(): Boolean = SessionManager.getInstance().currentUser != null

    fun deleteAccount() {
        val user = SessionManager.getInstance().currentUser ?: return
        deleteResult.value = true
        disposables.add(ApiClient.getInstance().deleteAccount(user.id)
            .doFinally { deleteResult.value = false }
            .subscribe({ errorEvent.value = null }, { errorEvent.value = it }))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
