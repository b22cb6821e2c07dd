/*
 * Android view model behind a photo verification screen. It exposes the current user's
 * verification result, a busy flag, upload errors and one-shot outcomes of status check and
 * refresh calls as LiveData. submitPhoto stores the chosen photo path and key per user, then
 * resizes the image on the io scheduler. It builds an UploadMedia request, chains it to the upload
 * API call and passes the response to the application object to save. The busy flag is cleared by
 * an upload failure or by a later UploadVerifyPhotoEvent from the event bus, so the view model
 * registers on the bus at construction and unregisters in onCleared.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import events.EventBusHelper
import org.greenrobot.eventbus.Subscribe
import helpers.FileUtils
import app.rx.SchedulerProvider
import app.session.PreferenceHelper
import session.SessionManager
import app.user.ApiClient
import app.util.FeedManager
import app.util.ImageUtils
import app.util.SingleLiveEvent
import com.mingle.twine.TwineApplication
import com.mingle.twine.models.eventbus.UploadVerifyPhotoEvent
import com.mingle.twine.models.eventbus.VerificationPhotoEvent
import com.mingle.twine.models.requests.UploadMedia
import com.mingle.twine.models.response.VerificationResult
import com.mingle.twine.models.response.amazons3.S3PhotoVerificationResponse
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import org.greenrobot.eventbus.ThreadMode

class VerificationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Seeded in init from the session user and reloaded from the session after an upload failure
     * and after each bus event; it is never set from an API response directly.
     */
    private val verificationResult = MutableLiveData<VerificationResult>()
    /**
     * Check, refresh and photo upload all write this one flag, so whichever flow ends last decides
     * its final value.
     */
    private val uploading = MutableLiveData<Boolean>()
    private val uploadError = MutableLiveData<Throwable>()
    /**
     * Each refresh outcome is delivered once; null means the refresh succeeded.
     */
    private val refreshResult = SingleLiveEvent<Throwable>()
    private val checkResult = SingleLiveEvent<Throwable>()
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Restored from preferences for the current user at construction and replaced by each accepted
     * submitPhoto; only this class can set it.
     */
    var photoPath: String? = null
        private set
    private var photoKey: String? = null
    var channelId: String? = null

    fun getCheckResults(): LiveData<Throwable> {
        return checkResult
    }

    fun getRefreshResults(): LiveData<Throwable> {
        return refreshResult
    }

    /**
     * Returns an empty string when no user is signed in, and that value goes into the upload
     * request.
     */
    fun getUserKey(): String {
        val user = SessionManager.getInstance().currentUser
        return user?.userKey ?: ""
    }

    /**
     * Registration here pairs with unregister in onCleared; stored photo data is loaded before the
     * result is seeded from the session.
     */
    init {
        EventBusHelper.getDefault().register(this)
        loadPhotoPaths()
        val user = SessionManager.getInstance().currentUser
        verificationResult.value = user?.verificationResult
    }

    fun getUploadingStates(): LiveData<Boolean> {
        return uploading
    }

    fun getUploadErrors(): LiveData<Throwable> {
        return uploadError
    }

    fun getVerificationResults(): LiveData<VerificationResult> {
        return verificationResult
    }

    val isVerifyRequired: Boolean
        get() {
            val user = SessionManager.getInstance().currentUser
            return user?.channelSettings?.isVerifyRequired ?: false
        }

    val isVerifyOptional: Boolean
        get() {
            val user = SessionManager.getInstance().currentUser
            return user?.channelSettings?.isVerifyOptional ?: false
        }

    val isVerified: Boolean
        get() = SessionManager.getInstance().currentUser.isVerified

    /**
     * With no signed-in user nothing is sent and checkResult never fires; otherwise the call runs
     * on the work scheduler and its callbacks run on the UI scheduler.
     */
    fun checkVerificationStatus() {
        val user = SessionManager.getInstance().currentUser
        if (user != null) {
            // The outcome goes to checkResult: null on success, the throwable on error.
            disposables.add(
                ApiClient.getInstance().checkVerification(user.id)
                    .subscribeOn(TwineApplication.getInstance().getWorkScheduler())
                    .observeOn(SchedulerProvider.ui())
                    .doOnSubscribe { uploading.setValue(true) }
                    .doFinally { uploading.setValue(false) }
                    .doOnError { uploading.setValue(false) }
                    .subscribe({ checkResult.setValue(null) }) { throwable: Throwable? ->
                        checkResult.setValue(
                            throwable
                        )
                    }
            )
        }
    }

    /**
     * Same shape as checkVerificationStatus, but it calls refreshVerification and reports to
     * refreshResult; this chain has no observeOn step.
     */
    fun refreshVerificationStatus() {
        val user = SessionManager.getInstance().currentUser
        if (user != null) {
            // The outcome goes to refreshResult: null on success, the throwable on error.
            disposables.add(
                ApiClient.getInstance().refreshVerification()
                    .subscribeOn(TwineApplication.getInstance().getWorkScheduler())
                    .doOnSubscribe { uploading.setValue(true) }
                    .doFinally { uploading.setValue(false) }
                    .doOnError { uploading.setValue(false) }
                    .subscribe({ refreshResult.setValue(null) }) { throwable: Throwable? ->
                        refreshResult.setValue(
                            throwable
                        )
                    }
            )
        }
    }

    fun submitPhoto(photoPath: String?, photoKey: String?) {
        // Empty or null input returns before any state, preference or busy flag changes.
        if (photoPath.isNullOrEmpty() || photoKey.isNullOrEmpty()) {
            return
        }
        this.photoPath = photoPath
        this.photoKey = photoKey
        // Written before the upload starts, so the choice is kept even if the upload fails.
        savePhotoPaths(photoPath, photoKey)
        uploading.setValue(true)
        // Mutable because the callable may swap in the resized file's path, and the success
        // handler later passes this same variable on to be saved.
        var localPhotoPath: String = photoPath
        val uploadSingle = Single.fromCallable {
            // Falls back to 300 by 300 when no photo setting has been loaded.
            val photoWidth = FeedManager.getInstance().photoSetting.value?.width ?: 300
            val photoHeight = FeedManager.getInstance().photoSetting.value?.height ?: 300
            val resizedPhotoPath = ImageUtils.resizeImage(getApplication<Application>(), localPhotoPath, photoWidth, photoHeight)
            // A null or empty result from resizeImage keeps the original path.
            if (!resizedPhotoPath.isNullOrEmpty()) {
                localPhotoPath = resizedPhotoPath.toString()
            }
            val file = File(localPhotoPath)
            // Describes the file by MIME type and byte length, together with the photo key and the
            // current user key.
            UploadMedia(getApplication<Application>()).apply {
                key = photoKey
                contentType = FileUtils.getMimeType(file)
                fileSize = file.length()
                userKey = this@VerificationViewModel.getUserKey()
            }
        }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .flatMap { S3UploadRequester(it) }
        disposables.add(
            uploadSingle.subscribe({ s3PhotoVerificationResponse ->
                // the uploading flag is cleared when UploadVerifyPhotoEvent arrives
                TwineApplication.getInstance().saveVerificationPhoto(
                    s3PhotoVerificationResponse.verificationResult,
                    localPhotoPath,
                    s3PhotoVerificationResponse.uploadData,
                    channelId
                )
            }) { t ->
                t.printStackTrace()
                // Mirrors onEvent(UploadVerifyPhotoEvent): it clears the flag, publishes the error
                // and reloads the result from the session.
                uploading.setValue(false)
                uploadError.setValue(t)
                val user = SessionManager.getInstance().currentUser
                verificationResult.setValue(user?.verificationResult)
            }
        )
    }

    /**
     * Reads the values savePhotoPaths stores under the current user's id.
     */
    private fun loadPhotoPaths() {
        val userId = SessionManager.getInstance().currentUser.id
        photoPath = PreferenceHelper.getInstance().getPhotoPath(getApplication<Application>(), userId)
        photoKey = PreferenceHelper.getInstance().getPhotoKey(getApplication<Application>(), userId)
    }

    private fun savePhotoPaths(photoPath: String, photoKey: String) {
        val userId = SessionManager.getInstance().currentUser.id
        PreferenceHelper.getInstance().setPhotoKey(getApplication<Application>(), userId, photoKey)
        PreferenceHelper.getInstance().setPhotoPath(getApplication<Application>(), userId, photoPath)
    }

    /**
     * Disposing pending requests stops their callbacks from touching LiveData, and unregistering
     * stops bus delivery to this instance.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        EventBusHelper.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode matters because setValue is used; this event finishes an upload that
     * submitPhoto left marked as busy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UploadVerifyPhotoEvent) {
        uploading.setValue(false)
        uploadError.setValue(event.error)
        val user = SessionManager.getInstance().currentUser
        verificationResult.setValue(user?.verificationResult)
    }

    /**
     * Only reloads the result; the busy flag and errors stay as they were.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VerificationPhotoEvent) {
        val user = SessionManager.getInstance().currentUser
        verificationResult.setValue(user?.verificationResult)
    }

    /**
     * Used in flatMap to turn the built UploadMedia into the upload API call.
     */
    private object S3UploadRequester : Function1<UploadMedia, SingleSource<out S3PhotoVerificationResponse>> {
        override operator fun invoke(uploadMedia: UploadMedia): SingleSource<S3PhotoVerificationResponse> {
            return ApiClient.getInstance().uploadVerificationPhoto(uploadMedia)
        }
    }
}
