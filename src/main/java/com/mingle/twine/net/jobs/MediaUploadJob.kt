/*
 * upload flattens a storage slot into WorkManager input: the file path, the URL, the form fields
 * as parallel key and value arrays, and a verification flag. doWork rebuilds a multipart form from
 * these values, adds the file last and posts it. A verification upload also reports its outcome as
 * UploadVerifyPhotoEvent. A failure ends with its input as output, which startUploads reads back
 * to enqueue it again.
 */
package com.mingle.twine.net.jobs

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.mingle.twine.models.eventbus.UploadVerifyPhotoEvent
import com.mingle.twine.models.response.amazons3.S3UploadData
import events.EventBusHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import work.WorkManagerProvider
import java.io.File
import java.io.IOException

/** Posts a media file to the storage slot that the server handed out, with the slot's form fields. */
class MediaUploadJob(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

  override fun doWork(): Result {
    val verification = inputData.getBoolean(VERIFICATION, false)
    val error = try {
      val keys = inputData.getStringArray(KEYS) ?: emptyArray()
      val values = inputData.getStringArray(VALUES) ?: emptyArray()
      val file = File(inputData.getString(PATH)!!)
      val body = MultipartBody.Builder().setType(MultipartBody.FORM)
      // The fields go before the file part, since S3 POST forms need the file as the last field.
      keys.indices.forEach { body.addFormDataPart(keys[it], values[it]) }
      body.addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
      // use closes the response; a status other than 2xx becomes an error, so 403 yields "Upload
      // failed: HTTP 403".
      OkHttpClient().newCall(Request.Builder().url(inputData.getString(URL)!!).post(body.build()).build()).execute().use {
        if (it.isSuccessful) null else IOException("Upload failed: HTTP " + it.code)
      }
    } catch (e: Exception) {
      // Any exception, such as a missing path or URL or a network failure, becomes the error
      // instead of escaping the worker.
      e
    }
    if (verification) EventBusHelper.getDefault().post(UploadVerifyPhotoEvent(error))
    // A failed upload keeps its input as output, so startUploads can send it again.
    return if (error == null) Result.success() else Result.failure(inputData)
  }

  companion object {
    private const val TAG = "MediaUploadJob"
    private const val PATH = "path"
    private const val URL = "url"
    private const val KEYS = "keys"
    private const val VALUES = "values"
    private const val VERIFICATION = "verification"

    @JvmStatic
    fun upload(path: String, uploadData: S3UploadData, verification: Boolean) {
      // Keys and values come from the same map, so index i of each array names one field.
      val fields = uploadData.fields ?: emptyMap()
      enqueue(Data.Builder().putString(PATH, path).putString(URL, uploadData.url)
          .putStringArray(KEYS, fields.keys.toTypedArray()).putStringArray(VALUES, fields.values.toTypedArray())
          .putBoolean(VERIFICATION, verification).build())
    }

    /** Sends again the uploads that failed before. */
    @JvmStatic
    fun startUploads() {
      val workManager = WorkManagerProvider.getWorkManager() ?: return
      // get() blocks until WorkManager answers, so call this off the main thread.
      val failed = workManager.getWorkInfosByTag(TAG).get().filter { it.state == WorkInfo.State.FAILED }
      // pruneWork deletes every finished work record, not only this tag's, so the same failures
      // are not enqueued twice.
      workManager.pruneWork()
      failed.forEach { enqueue(it.outputData) }
    }

    private fun enqueue(input: Data) {
      WorkManagerProvider.getWorkManager()?.enqueue(OneTimeWorkRequest.Builder(MediaUploadJob::class.java).setInputData(input).addTag(TAG).build())
    }
  }
}
