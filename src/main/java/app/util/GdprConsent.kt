/*
 * Runs a consent check for an AuthBaseActivity. The Google UMP consent info is refreshed, and its
 * form is loaded and shown when needed; otherwise the app's stored GDPR flag and the server's GDPR
 * status decide the outcome. Control passes through callbacks: requestConsent,
 * onConsentInfoUpdated, loadConsentForm and onConsentFormLoaded, then resolveConsent,
 * fetchGdprStatus and fetchGdprInfo. Nested handler classes receive the network results on the
 * main thread. All steps share the object's weak activity reference, the two stored callbacks, the
 * ConsentInformation and the showingConsentForm flag, so requestConsent must run first. Outcomes
 * include invoking onUserConsented and clearing references, handing off to loadGDPRConsentForm, or
 * showing a retry dialog.
 */
package app.util

import activities.AuthBaseActivity
import android.app.Activity
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Lifecycle
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.innovate.SingaporeSocial.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.models.GDPRInformation
import com.mingle.twine.models.requests.Base
import com.mingle.twine.models.response.GDPRStatus
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.Logger
import app.core.AppConfig
import app.user.ApiClient
import managers.ConsentStore
import session.SessionManager
import java.lang.ref.WeakReference
import java.util.Calendar

object GdprConsent {

    /**
     * Held weakly so the singleton does not keep a finished activity alive; the steps that need it
     * read it fresh and stop silently once it is gone.
     */
    private var activityRef: WeakReference<AuthBaseActivity>? = null
    /**
     * lateinit, so these must be assigned by requestConsent before any handler invokes them;
     * clearReferences leaves them set.
     */
    private lateinit var onUserConsented: (() -> Unit)
    private lateinit var loadGDPRConsentForm: (() -> Unit)
    private var consentInformation: ConsentInformation? = null
    /**
     * Set to true when a form is put on screen in the current run, so a later OBTAINED status is
     * treated as consent just given rather than consent from before.
     */
    private var showingConsentForm: Boolean = false

    /**
     * When the form is dismissed, the form is loaded again, so onConsentFormLoaded re-reads the
     * status; REQUIRED shows it again and OBTAINED records the consent.
     */
    private fun showConsentForm(activity: Activity, consentForm: ConsentForm) {
        showingConsentForm = true
        consentForm.show(activity) {
            loadConsentForm()
        }
    }

    /**
     * Entry point; each call replaces the stored activity and callbacks and resets the form flag,
     * so an overlapping earlier run continues with the newer activity and callbacks.
     */
    @JvmStatic
    fun requestConsent(
        activity: AuthBaseActivity,
        onUserConsented: (() -> Unit),
        loadGDPRConsentForm: (() -> Unit)
    ) {
        this.activityRef = WeakReference(activity)
        this.onUserConsented = onUserConsented
        this.loadGDPRConsentForm = loadGDPRConsentForm
        showingConsentForm = false
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation?.requestConsentInfoUpdate(
            activity,
            params,
            this::onConsentInfoUpdated,
            this::onConsentInfoUpdateFailed
        )
    }

    /**
     * A refreshed status with no form available skips UMP and falls back to the app's own GDPR
     * check.
     */
    private fun onConsentInfoUpdated() {
        val isConsentFormAvailable = consentInformation?.isConsentFormAvailable == true
        if (isConsentFormAvailable) {
            loadConsentForm()
        } else {
            resolveConsent()
        }
    }

    /**
     * A failed refresh does not block the user; it is reported and the flow continues with the
     * app's own check.
     */
    private fun onConsentInfoUpdateFailed(e: FormError) {
        reportTcfError(e)
        resolveConsent()
        Logger.log(
            "${e.message} | errorCode: ${e.errorCode}"
        )
    }

    /**
     * Called after onUserConsented so the activity and consent info are not held between runs.
     */
    private fun clearReferences() {
        activityRef = null
        consentInformation = null
    }

    /**
     * A locally stored acceptance ends the flow at once; otherwise the server is asked whether
     * GDPR applies and whether it was accepted.
     */
    private fun resolveConsent() {
        showingConsentForm = false
        val context = activityRef?.get() ?: return
        if (AppConfig.getInstance().isGdprAccepted(context)) {
            onUserConsented.invoke()
            clearReferences()
        } else {
            fetchGdprStatus()
        }
    }

    /**
     * Only reached after the server reports that GDPR applies and was not accepted; the result
     * goes to GdprInfoHandler, and errors go to a retry dialog.
     */
    private fun fetchGdprInfo() {
        val context = activityRef?.get() ?: return
        val apiRepository = ApiClient.getInstance()
        val base = Base(context)
        // Work runs on the IO scheduler and results arrive on the main thread; the subscription is
        // disposed on the activity's ON_DESTROY, so no handler runs after that.
        apiRepository.twineApi.getGDPRInformation(base.params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        context,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(
                { GdprInfoHandler.onGdprInfoReceived(it) },
                GdprInfoErrorHandler(context)
            )
    }

    private fun loadConsentForm() {
        val context = activityRef?.get() ?: return
        UserMessagingPlatform.loadConsentForm(
            context,
            { consentForm -> onConsentFormLoaded(context, consentForm) },
            this::onConsentFormLoadFailed
        )
    }

    /**
     * Statuses other than REQUIRED and OBTAINED, such as not required or unknown, fall through to
     * resolveConsent.
     */
    private fun onConsentFormLoaded(context: AuthBaseActivity, consentForm: ConsentForm) {
        when (consentInformation?.consentStatus) {
            ConsentInformation.ConsentStatus.REQUIRED -> {
                showConsentForm(context, consentForm)
            }
            ConsentInformation.ConsentStatus.OBTAINED -> {
                // Save consent
                val currentUser = SessionManager.getInstance().getCurrentUser()
                // True only when this load follows a dismissal of a form shown in this run.
                if (showingConsentForm) {
                    // new date for consent to be valid until this date next year
                    val now = Calendar.getInstance()
                    now.add(Calendar.YEAR, 1)
                    ConsentStore.getInstance().saveConsentExpiry(context, currentUser.getId(), now.timeInMillis)
                    onUserConsented.invoke()
                    clearReferences()
                } else {
                    val consent = ConsentStore.getInstance().getConsentString(context)
                    val userAge = DateParser.getAge(currentUser.getBirthday())
                    val updateTimestamp: Long =
                        ConsentStore.getInstance().getConsentExpiry(context, currentUser.getId())
                    // Re-asks when no consent string is stored, or when the user is 18 or older
                    // and the saved expiry is missing (0 or less) or already past. For example, a
                    // 25-year-old with expiry 0 sees the form again, while a 16-year-old with a
                    // stored string proceeds whatever the expiry.
                    if (consent.isNullOrEmpty() || (userAge >= 18 && (updateTimestamp <= 0 || updateTimestamp < Calendar.getInstance().timeInMillis)) ) {
                        // user needs to give consent
                        consentInformation?.reset()
                        showConsentForm(context, consentForm)
                    } else {
                        onUserConsented.invoke()
                        clearReferences()
                    }
                }
            }
            else -> resolveConsent()
        }
    }

    /**
     * As with a failed info update, a form that cannot load falls back to the app's own check
     * instead of stopping the flow.
     */
    private fun onConsentFormLoadFailed(e: FormError) {
        reportTcfError(e)
        resolveConsent()
        Logger.log("${e.message} | errorCode: ${e.errorCode}")
    }

    /**
     * The retry button in GdprStatusErrorHandler calls this again; it re-reads the activity
     * reference, so a retry after clearing does nothing.
     */
    private fun fetchGdprStatus() {
        val context = activityRef?.get() ?: return
        val apiRepository = ApiClient.getInstance()
        val base = Base(context)

        apiRepository.twineApi.getGDPRStatus(base.params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        context,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(
                GdprStatusHandler(context)::onGdprStatusReceived,
                GdprStatusErrorHandler(context)
            )
    }

    /**
     * Maps numeric codes 1 to 4 to the names shown, and anything else to UNKNOWN, then records a
     * non-fatal exception in Crashlytics.
     */
    private fun reportTcfError(e: FormError) {
        val errorCode = when (e.errorCode) {
            1 -> "INTERNAL_ERROR"
            2 -> "INTERNET_ERROR"
            3 -> "INVALID_OPERATION"
            4 -> "TIME_OUT"
            else -> "UNKNOWN"
        }
        val message = "TCF error with message: ${e.message}, Error code: $errorCode"
        FirebaseCrashlytics.getInstance().recordException(Exception(message))
    }

    private class GdprInfoHandler {

        companion object {
            /**
             * With null or empty content, nothing is stored and neither callback is invoked;
             * otherwise the info is stored on the application before loadGDPRConsentForm runs.
             */
            fun onGdprInfoReceived(gdprInformation: GDPRInformation?) {
                if (gdprInformation == null || TextUtils.isEmpty(gdprInformation.getContent())) {
                    return
                }
                TwineApplication.getInstance().setGdprInformation(gdprInformation)
                loadGDPRConsentForm.invoke()
            }
        }
    }

    private class GdprStatusHandler constructor(private val context: AuthBaseActivity) {

        /**
         * When GDPR applies, the server's accepted flag is saved locally so resolveConsent can
         * skip the server next time; if GDPR does not apply, the user proceeds without changing
         * the stored flag.
         */
        fun onGdprStatusReceived(response: GDPRStatus) {
            if (response.isApplicable()) {
                AppConfig.getInstance()
                    .setGdprAccepted(context.applicationContext, response.isAccepted())
                if (response.isAccepted().not()) {
                    fetchGdprInfo()
                } else {
                    onUserConsented.invoke()
                    clearReferences()
                }
            } else {
                // skip
                onUserConsented.invoke()
                clearReferences()
            }
        }
    }

    /**
     * Acts as the onError function for fetchGdprStatus and offers only a retry action.
     */
    private class GdprStatusErrorHandler constructor(private val context: AuthBaseActivity) :
        (Throwable) -> Unit {

        override fun invoke(p1: Throwable) {
            DialogUtils.showDialog(
                context,
                null,
                context.getString(R.string.tw_unknown_server_error),
                context.getString(R.string.tw_retry),
                false,
                false,
                this::retryFetchStatus,
                null
            )
        }

        fun retryFetchStatus(v: View) {
            fetchGdprStatus()
        }
    }

    /**
     * Same retry dialog as for the status, but retrying fetchGdprInfo.
     */
    private class GdprInfoErrorHandler constructor(private val context: AuthBaseActivity) :
        (Throwable) -> Unit {

        override fun invoke(p1: Throwable) {
            DialogUtils.showDialog(
                context,
                null,
                context.getString(R.string.tw_unknown_server_error),
                context.getString(R.string.tw_retry),
                false,
                false,
                this::retryFetchInfo,
                null
            )
        }

        fun retryFetchInfo(v: View) {
            fetchGdprInfo()
        }
    }
}
