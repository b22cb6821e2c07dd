/*
 * Drives a stepwise report flow for either a feed user or an inbox conversation and exposes its
 * progress as LiveData. startFeedReport or startInboxReport picks the mode by setting that mode's
 * ids and resetting the other's to -1, then loads the reasons from the session config.
 * selectReason moves to step 1. selectSubReason either moves to step 2 for free text or sends at
 * once. sendReport calls the API for the active mode and raises submitted while the request runs.
 * On success it removes the reported user or conversation locally and emits reported; on failure
 * it emits error. Subscriptions are tied to this view model through AutoDispose.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import analytics.AnalyticsTracker
import app.base.AutoDisposeViewModel
import app.event.Event
import app.rx.RxSchedulers
import session.SessionManager
import app.user.ApiClient
import app.util.FeedManager
import com.mingle.twine.TwineApplication
import com.mingle.twine.models.ReportReason
import com.mingle.twine.models.ReportSubReason
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent
import com.mingle.twine.models.requests.ReportUser
import com.uber.autodispose.AutoDispose
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class ReportViewModel(application: Application) : AutoDisposeViewModel(application) {

    companion object

    private var selectedReason: MutableLiveData<ReportReason>
    /**
     * Must be set by selectSubReason before sendReport runs, or reading it throws.
     */
    private lateinit var _currentReportSubReason: ReportSubReason

    private var reasons: MutableLiveData<List<ReportReason>> = MutableLiveData(listOf())
    /**
     * Step 0 is reason choice, 1 follows a chosen reason, 2 is free-text entry.
     */
    private var step: MutableLiveData<Event<Int>> = MutableLiveData(Event(0))
    private var canSubmit: MutableLiveData<Event<Boolean>> = MutableLiveData(Event(false))
    private var submitted: MutableLiveData<Event<Boolean>> = MutableLiveData(Event(false))
    private var reported: MutableLiveData<Event<Boolean>> = MutableLiveData(Event(false))
    private var error: MutableLiveData<Event<Throwable?>> = MutableLiveData(Event(null))

    //Feed mode parameters
    private var userId: Int = -1
    /**
     * -1 means unset; feed mode needs both userId and position set.
     */
    private var position: Int = -1

    //Inbox mode parameters
    private var inboxId: Long = -1L

    private var freeText = ""

    init {
        selectedReason = MutableLiveData()
    }

    private fun isInboxMode(): Boolean = (inboxId != -1L)
    /**
     * Each start method clears the other mode's ids, so at most one of these is true; if neither
     * start ran, sendReport does nothing.
     */
    private fun isFeedMode(): Boolean = ((userId != -1) && (position != -1))

    fun startInboxReport(inboxId: Long) {
        this.userId = -1
        this.position = -1

        this.inboxId = inboxId
        reasons.value = SessionManager.getInstance().getConfig().getReportSettings().getInboxReportReasons()
        // With exactly one reason it is auto-selected, skipping straight to step 1; an empty or
        // null list stays at step 0.
        if (reasons.value != null && reasons.value!!.isNotEmpty()) {
            if (!hasMultipleReasons()) {
                selectReason(reasons.value!![0])
            }
        }
    }

    fun startFeedReport(userId: Int, position: Int) {
        this.inboxId = -1L

        this.userId = userId
        this.position = position

        // Feed reports never auto-select, even with a single reason.
        reasons.value = SessionManager.getInstance().getConfig().getReportSettings().getFeedReportReasons()
    }

    fun decrementStep() {
        // A null step counts as 0. Step 2 becomes 1, but at 0 nothing is emitted.
        var oldStep: Int = step.value?.getContent() ?: 0
        if (oldStep > 0) {
            oldStep--
            step.value = Event(oldStep)
        }
    }

    fun hasMultipleReasons(): Boolean {
        var size = reasons.value?.size ?: 0
        return (size > 1)
    }

    fun setFreeText(freeText: String) {
        this.freeText = freeText
        // Any non-empty text, whitespace included, enables submit.
        canSubmit.value = Event(freeText.isNotEmpty())
    }

    fun selectReason(reason: ReportReason) {
        selectedReason.value = reason
        step.value = Event(1)
    }

    fun selectSubReason(subReason: ReportSubReason) {
        _currentReportSubReason = subReason
        // A sub-reason without free text sends immediately with an empty text.
        if (subReason.isFreeTextAllowed()) step.value = Event(2)
        else sendReport(false)
    }

    fun sendReport(allowFreeText: Boolean) {

        when {
            isFeedMode() -> {

                // The reported type comes from the sub-reason, while reason and sub-reason codes
                // are sent separately.
                val reportedId = _currentReportSubReason.getType()
                val reason = selectedReason.value!!.getCode()
                val subReason = _currentReportSubReason.getCode()
                // Stored free text is sent only when the caller allows it, so text typed earlier
                // is dropped otherwise.
                val freeText = if (allowFreeText) this.freeText else ""

                AnalyticsTracker.trackReport(reportedId, reason, subReason, freeText)

                // doFinally lowers submitted after success, error or disposal alike.
                ApiClient.getInstance().reportUser(userId, ReportUser(getApplication(), userId, reportedId, reason, subReason, freeText))
                    .doOnSubscribe { submitted.value = Event(true) }
                    .doFinally { submitted.value = Event(false) }
                    .`as`(AutoDispose.autoDisposable(this))
                    .subscribe({
                        // Session and feed caches drop the user first, then the event carries the
                        // position so the feed list can remove that row.
                        SessionManager.getInstance().onUserReported(userId)
                        FeedManager.getInstance().removeFeedUser(userId)
                        postRemoveFeedUser(userId,position)
                        reported.value = Event(true)
                    }, {
                        error.value = Event(it)
                        Timber.e(it)
                    })
            }
            isInboxMode() -> {

                TwineApplication.getInstance().getInboxService()
                    .reportConversation(inboxId,
                        _currentReportSubReason.getType(),
                        selectedReason.value!!.getCode(),
                        _currentReportSubReason.getCode(),
                        if (allowFreeText) freeText else ""
                    )
                    .compose(RxSchedulers.applySchedulers<Any>())
                    .doOnSubscribe { submitted.value = Event(true) }
                    .doFinally { submitted.value = Event(false) }
                    .`as`(AutoDispose.autoDisposable<Any>(this))
                    .subscribe({
                        // The conversation is removed locally only after the server accepts the
                        // report.
                        TwineApplication.getInstance().getInboxService().removeInbox(inboxId)
                        reported.value = Event(true)
                    }, {
                        error.value = Event(it)
                    })
            }
            else -> {}
        }
    }

    /**
     * Posted synchronously on the EventBus default instance to any RemoveFeedUserEvent
     * subscribers.
     */
    private fun postRemoveFeedUser(userId: Int, position: Int) {
        val event = RemoveFeedUserEvent()
        event.setUserId(userId)
        event.setPosition(position)
        EventBus.getDefault().post(event)
    }

    /**
     * The getters expose read-only LiveData views of the mutable fields.
     */
    fun getSubmitted(): LiveData<Event<Boolean>> = submitted

    fun getReasons(): LiveData<List<ReportReason>> {
        return reasons
    }

    fun getCanSubmit(): LiveData<Event<Boolean>> {
        return canSubmit
    }

    fun getReported(): LiveData<Event<Boolean>> {
        return reported
    }

    fun getStep(): LiveData<Event<Int>> {
        return step
    }

    fun getSelectedReason(): LiveData<ReportReason> {
        return selectedReason
    }

    fun getError(): LiveData<Event<Throwable?>> {
        return error
    }

}
