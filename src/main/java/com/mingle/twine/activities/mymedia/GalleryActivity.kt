/*
 * A full-screen media picker that first obtains read permission for images and videos, then shows
 * a PhotoFragment grid. Tapping a grid item resolves its content URI to a file path on an IO
 * thread and opens MediaPreviewActivity through a result launcher. When the preview returns OK
 * with a photo or video path, the activity hands that path, a generated file name and the
 * auto-delete flag back to its caller, then finishes. Refused permission leads to a settings
 * dialog or to finishing. The photo, video and auto-delete flags arrive as extras written by
 * newIntent.
 */
package com.mingle.twine.activities.mymedia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.BaseActivity
import com.mingle.twine.gallery.ui.MediaPreviewActivity
import com.mingle.twine.gallery.ui.PhotoFragment
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import adapter.MediaGridAdapter
import app.util.DialogUtils
import app.util.PermissionHelper
import app.util.ViewUtils
import app.helpers.FileProviderHelper

class GalleryActivity : BaseActivity() {

    /**
     * This is registered in onCreate, because the activity result API requires registration before
     * the activity is started. It is launched only from the grid item listener in
     * showPhotoFragment.
     */
    private lateinit var mediaPreviewResultLauncher: ActivityResultLauncher<Intent>

    /**
     * On API 33 and above, images and videos need separate permissions, asked one at a time. Each
     * grant re-enters this method so the next missing one is requested, and the grid appears only
     * when both are held. For example, with neither held: READ_MEDIA_IMAGES is requested and
     * granted, re-entry requests READ_MEDIA_VIDEO, it is granted, and re-entry shows the fragment.
     * Denying either one opens the rationale dialog.
     */
    private fun requestGalleryPermissions() {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                when {
                    ContextCompat.checkSelfPermission(
                            this,
                            "android.permission.READ_MEDIA_IMAGES"
                    ) != PackageManager.PERMISSION_GRANTED -> {
                        PermissionHelper.requestPermission(
                                this,
                                "android.permission.READ_MEDIA_IMAGES",
                                0,
                                object : PermissionHelper.PermissionCallback {
                                    override fun onDenied() {
                                        showPermissionRationale()
                                    }

                                    override fun onGranted() {
                                        requestGalleryPermissions()
                                    }
                                }
                        )
                    }
                    ContextCompat.checkSelfPermission(
                            this,
                            "android.permission.READ_MEDIA_VIDEO"
                    ) != PackageManager.PERMISSION_GRANTED -> {
                        PermissionHelper.requestPermission(
                                this,
                                "android.permission.READ_MEDIA_VIDEO",
                                0,
                                object : PermissionHelper.PermissionCallback {
                                    override fun onDenied() {
                                        showPermissionRationale()
                                    }

                                    override fun onGranted() {
                                        requestGalleryPermissions()
                                    }
                                }
                        )
                    }
                    else -> {
                        showPhotoFragment()
                    }
                }
            }
            else -> {
                // Below API 33 a single permission is enough: READ_EXTERNAL_STORAGE from Q onward,
                // WRITE_EXTERNAL_STORAGE before that. These requests use code 0, and their outcome
                // is handled in onRequestPermissionsResult rather than by a callback object.
                val permissions: Array<String>
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        permissions = arrayOf("android.permission.READ_EXTERNAL_STORAGE")
                        if (PermissionHelper.hasPermission(this, permissions[0])) {
                            showPhotoFragment()
                        } else {
                            PermissionHelper.requestPermissions(
                                    this,
                                    permissions,
                                    0
                            )
                        }
                    }
                    else -> {
                        permissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
                        if (PermissionHelper.hasPermission(this, permissions[0])) {
                            showPhotoFragment()
                        } else {
                            PermissionHelper.requestPermissions(
                                    this,
                                    permissions,
                                    0
                            )
                        }
                    }
                }
            }
        }
    }

    private fun showPhotoFragment() {
        // If the extras are missing, both media kinds are enabled and auto-delete is off. The keys
        // must match those written by newIntent.
        val enablePhoto = intent.extras?.getBoolean("KEY_ENABLE_PHOTO", true) ?: true
        val enableVideo = intent.extras?.getBoolean("KEY_ENABLE_VIDEO", true) ?: true
        val autoDelete = intent.extras?.getBoolean("ENABLE_AUTO_DELETE", false) ?: false
        val photoFragment =
            supportFragmentManager.findFragmentByTag(PhotoFragment::class.java.simpleName)
                    as? PhotoFragment
        // The tag lookup prevents a second fragment when this runs again, for example after a
        // permission callback or a recreation; the listener goes to the restored one too.
        (photoFragment ?: PhotoFragment.newInstance(false, false, enablePhoto, enableVideo)).let { fragment ->
            if (photoFragment == null) supportFragmentManager.beginTransaction()
                    .add(
                            android.R.id.content,
                            fragment,
                            PhotoFragment::class.java.simpleName
                    )
                    .commit()
            fragment.setListener(
                    object : PhotoFragment.PhotoEventListener {
                        override fun onMediaEvent(event: MediaGridAdapter.MediaGridEvent) {
                            // Grid events without an item, or whose item has no URI, are ignored,
                            // so no preview opens.
                            val photo = event.item ?: return
                            if (photo.uri == null) return
                            val activity = this@GalleryActivity
                            // The path lookup runs on the IO scheduler, and the launch happens
                            // back on the main thread. AutoDispose drops the result if the
                            // activity reaches ON_DESTROY first, so a slow lookup cannot launch
                            // from a destroyed screen. Errors are only printed, and nothing opens.
                            Single.fromCallable {
                                Intent(
                                        activity,
                                        MediaPreviewActivity::class.java
                                )
                                        .apply {
                                            // Only the extra matching the item's kind gets a path;
                                            // the other is put as null. An item that is neither an
                                            // image nor a video sends two null paths.
                                            putExtra(
                                                    "photo_path",
                                                    if (event.item.isImage()) FileProviderHelper.getPath(
                                                            activity,
                                                            event.item.getContentUri()
                                                    ) else null
                                            )
                                            putExtra(
                                                    "video_path",
                                                    if (event.item.isVideo()) FileProviderHelper.getPath(
                                                            activity,
                                                            event.item.getContentUri()
                                                    ) else null
                                            )
                                            // This flag goes to the preview only. The value handed
                                            // back to this activity's caller is whatever the
                                            // preview returns under "auto_delete".
                                            putExtra("enable_auto_delete", autoDelete)
                                        }
                            }.subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .`as`(
                                            AutoDispose.autoDisposable(
                                                    AndroidLifecycleScopeProvider.from(
                                                            this@GalleryActivity.lifecycle,
                                                            Lifecycle.Event.ON_DESTROY
                                                    )
                                            )
                                    )
                                    .subscribe(
                                            { mediaPreviewResultLauncher.launch(it) },
                                            { it.printStackTrace() })
                        }

                        override fun onEventsCleared() {
                        }
                    }
            )
        }
    }

    /**
     * Returns a photo result to the caller under the keys photo_path, file_name and auto_delete,
     * then closes. The preview result handler supplies fileName as a generated name plus ".jpg".
     */
    fun finishWithPhoto(fileName: String, photoPath: String?, autoDelete: Boolean) {
        val data = Intent().apply {
            putExtra("photo_path", photoPath)
            putExtra("file_name", fileName)
            putExtra("auto_delete", autoDelete)
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * The video counterpart of finishWithPhoto; only the path key differs, and the generated name
     * ends in ".mp4".
     */
    fun finishWithVideo(fileName: String, videoPath: String?, autoDelete: Boolean) {
        val data = Intent().apply {
            putExtra("video_path", videoPath)
            putExtra("file_name", fileName)
            putExtra("auto_delete", autoDelete)
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun setupContent(savedInstanceState: Bundle?) {
        resumed = true
        // The grid is never shown directly. It appears only through the permission flow started
        // here, once every needed permission is held.
        requestGalleryPermissions()
    }

    /**
     * The window feature and full-screen flags are set before super.onCreate, because
     * requestWindowFeature must come before any content is added. The launcher is also registered
     * here, ahead of the started state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        mediaPreviewResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            if (result.resultCode == Activity.RESULT_OK && data != null) {
                val videoPath = data.getStringExtra("video_path")
                val photoPath = data.getStringExtra("photo_path")
                val autoDelete = data.getBooleanExtra("auto_delete", false)
                // A photo path takes precedence when both are present. An OK result with neither
                // path leaves the picker open. For example, photo_path "/a.jpg" with no video_path
                // leads to finishWithPhoto(generated name + ".jpg", "/a.jpg", flag).
                if (!TextUtils.isEmpty(photoPath)) {
                    finishWithPhoto(ViewUtils.generateFileName() + ".jpg", photoPath, autoDelete)
                } else if (!TextUtils.isEmpty(videoPath)) {
                    finishWithVideo(ViewUtils.generateFileName() + ".mp4", videoPath, autoDelete)
                }
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        // Code 0 is the request code passed to requestPermissions on the pre-33 path.
        when (requestCode) {
            0 -> {
                if (PermissionHelper.allGranted(grantResults)) {
                    showPhotoFragment()
                } else {
                    // An empty grantResults means the request was interrupted, so the screen stays
                    // open without the grid instead of finishing. A real denial finishes the
                    // activity.
                    if (grantResults.isNotEmpty()) {
                        finish()
                    }
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * The dialog's confirm action opens this app's settings page, and its other action finishes
     * the picker. It is reached from the onDenied callbacks of the API 33 requests.
     */
    private fun showPermissionRationale() {
        DialogUtils.showConfirmDialog(
                getActivity(),
                "",
                getString(R.string.tw_recommend_user_allow_permissions),
                { ViewUtils.openAppSettings(getActivity()) },
                { finish() }
        )
    }

    companion object {
        @JvmStatic
        fun newIntent(
                context: Context,
                enablePhoto: Boolean,
                enableVideo: Boolean,
                enableAutoDelete: Boolean
        ): Intent {
            // showPhotoFragment reads these three keys back, with defaults of true, true and false
            // when they are absent.
            return Intent(context, GalleryActivity::class.java).apply {
                putExtra("KEY_ENABLE_PHOTO", enablePhoto)
                putExtra("KEY_ENABLE_VIDEO", enableVideo)
                putExtra("ENABLE_AUTO_DELETE", enableAutoDelete)
            }
        }
    }
}
