/*
 * Background worker that fetches the signed-in user from the API, saves the result locally and in
 * the session, and posts events describing what changed. schedule() enqueues it as unique work, so
 * a new request replaces an existing one. doWork() reports success whatever the fetch outcome.
 */
package com.mingle.twine.net.jobs

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.user.ApiClient
import com.mingle.twine.TwineApplication
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.models.requests.Base
import events.EventBusHelper
import app.util.FeedManager
import app.helpers.ErrorLogger
import session.SessionManager
import app.storage.DataAccess
import work.WorkManagerProvider

class SyncUserJob(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

  override fun doWork(): ListenableWorker.Result {
    try {
      val base = Base(applicationContext)
      val user = SessionManager.getInstance().getCurrentUser()
      // With no current user nothing is fetched, and the job still reports success.
      if (user != null) {
        ApiClient.getInstance().fetchUser(user.id, base.params)
            .subscribe({ updatedUser: User ->
              try {
                DataAccess.saveUserAsync(updatedUser)
                SessionManager.getInstance().saveUser(updatedUser)
                TwineApplication.getInstance().refresh()
                FeedManager.getInstance().inviteFriends(updatedUser)

                // Compare against the user as it was before the sync
                if (user.isPowerAccount != updatedUser.isPowerAccount) {
                  FeedManager.getInstance().markAllFeedUsersSeen()
                  EventBusHelper.getDefault().post(PowerAccountUpdatedEvent())
                }

                // The credits event fires only when the count differs (10 before, 12 after).
                // UserReloadedEvent below is posted after every successful reload.
                if (user.credits != updatedUser.credits) {
                  EventBusHelper.getDefault().post(UserCreditsUpdatedEvent())
                }

                EventBusHelper.getDefault().post(UserReloadedEvent())
              } catch (t: Throwable) {
                // A failure in any step is logged, and the steps after it are skipped.
                ErrorLogger.log(t)
              }
            }, {
              ErrorLogger.logMessage("Update user info failed")
            })
      }
    } catch (e: Throwable) {
      e.printStackTrace()
    }

    // Success is returned even when the fetch fails, so WorkManager never retries this job.
    return Result.success()
  }

  companion object {

    @JvmStatic
    fun schedule() {
      val request = OneTimeWorkRequest.Builder(SyncUserJob::class.java).build()
      // If no WorkManager is available, the request is dropped. REPLACE cancels any pending or
      // running "SyncUserJob" in favour of this one.
      WorkManagerProvider.getWorkManager()?.enqueueUniqueWork("SyncUserJob", ExistingWorkPolicy.REPLACE, request)
    }

  }
}
