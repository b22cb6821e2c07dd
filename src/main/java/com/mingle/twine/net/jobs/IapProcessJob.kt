package com.mingle.twine.net.jobs

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.dialogs.LoadingOverlay
import app.helpers.ErrorLogger
import app.user.ApiClient
import com.google.gson.Gson
import com.mingle.twine.models.IapTransaction
import com.mingle.twine.models.eventbus.ConsumeAfterPurchaseEvent
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent
import events.EventBusHelper
import retrofit2.HttpException
import session.SessionManager
import work.WorkManagerProvider

/**
 * Sends a store purchase to the server, which grants what it bought and answers the updated user; the
 * store then consumes (or acknowledges a subscription) the purchase. The wait notice closes once it is done.
 */
class IapProcessJob(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

  override fun doWork(): Result {
    return try {
      val transaction = Gson().fromJson(inputData.getString(TRANSACTION), IapTransaction::class.java)
      SessionManager.getInstance().saveUser(ApiClient.getInstance().processIapTransaction(transaction).blockingGet())
      EventBusHelper.getDefault().post(UserCreditsUpdatedEvent())
      EventBusHelper.getDefault().post(ConsumeAfterPurchaseEvent(transaction.purchaseToken, transaction.productType != "recurring"))
      hideOverlay()
      Result.success()
    } catch (e: Exception) {
      ErrorLogger.log(e)
      // A purchase the server refused stays refused: only a failure to reach it is tried again.
      if (runAttemptCount < MAX_RETRIES && e !is HttpException) Result.retry() else Result.failure().also { hideOverlay() }
    }
  }

  private fun hideOverlay() {
    Handler(Looper.getMainLooper()).post { LoadingOverlay.hide() }
  }

  companion object {
    private const val TRANSACTION = "transaction"
    private const val MAX_RETRIES = 5

    /** A null transaction (a known subscription) only has the user synced again. */
    @JvmStatic
    fun enqueue(transaction: IapTransaction?) {
      if (transaction == null) return SyncUserJob.schedule()
      val input = Data.Builder().putString(TRANSACTION, Gson().toJson(transaction)).build()
      WorkManagerProvider.getWorkManager()?.enqueue(OneTimeWorkRequest.Builder(IapProcessJob::class.java).setInputData(input).build())
    }
  }
}
