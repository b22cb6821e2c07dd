/*
 * Reads the two path extras, shows whichever is set in its preview view, and wires two buttons:
 * one closes with no result, the other returns both paths plus the auto-delete flag and closes.
 */
package com.mingle.twine.gallery.ui

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.BaseActivity

/**
 * Shows the picked photo ("photo_path") or plays the picked video ("video_path"). OK returns the same
 * path with "auto_delete" (from "enable_auto_delete") as RESULT_OK; Cancel goes back to the grid.
 */
class MediaPreviewActivity : BaseActivity() {

    override fun setupContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_gallery_media_preview)
        val photoPath = intent.getStringExtra("photo_path")
        val videoPath = intent.getStringExtra("video_path")
        // A photo path wins, so when both extras are set only the image is shown, though both
        // paths still go back in the result.
        if (photoPath != null) {
            findViewById<ImageView>(R.id.previewPhoto)?.apply {
                visibility = View.VISIBLE
                // decodeFile returns null for a file it cannot read, which leaves the image view
                // empty.
                setImageBitmap(BitmapFactory.decodeFile(photoPath))
            }
        } else if (videoPath != null) {
            findViewById<VideoView>(R.id.previewVideo)?.apply {
                visibility = View.VISIBLE
                // Looping is set once the player is prepared, so the clip starts again at its end.
                setOnPreparedListener { it.isLooping = true }
                setVideoPath(videoPath)
                start()
            }
        }
        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        findViewById<View>(R.id.btnPreviewCancel)?.setOnClickListener { finish() }
        findViewById<View>(R.id.btnPreviewDone)?.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent()
                .putExtra("photo_path", photoPath)
                .putExtra("video_path", videoPath)
                .putExtra("auto_delete", intent.getBooleanExtra("enable_auto_delete", false)))
            finish()
        }
    }
}
