/*
 * Turns the photo preview into a video preview by overriding PhotoPreviewFragment's hooks.
 * createMediaView builds a looping VideoView, showMedia points it at the recorded file and starts
 * it, and returnResult hands the file back as an .mp4 result. Back stops playback.
 */
package camera;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.mingle.twine.activities.mymedia.CameraActivity;

import app.util.ViewUtils;

/** Plays a recorded video in a loop: OK returns it from the camera screen, Cancel goes back. */
public class VideoPreviewFragment extends PhotoPreviewFragment {

    public static VideoPreviewFragment newInstance(Uri uri, boolean enableAutoDelete) {
        return withArgs(new VideoPreviewFragment(), uri, enableAutoDelete);
    }

    @Override
    protected View createMediaView(Context context) {
        VideoView video = new VideoView(context);
        // Looping is switched on once the player is prepared, so the clip restarts at its end
        // until it is stopped.
        video.setOnPreparedListener(player -> player.setLooping(true));
        return video;
    }

    @Override
    protected void showMedia(View view, Uri uri) {
        ((VideoView) view).setVideoURI(uri);
        ((VideoView) view).start();
    }

    @Override
    protected void returnResult(CameraActivity activity, String path, boolean autoDelete) {
        // The result's file name is a generated name plus ".mp4"; path stays the recorded file.
        activity.returnVideoResult(ViewUtils.generateFileName() + ".mp4", path, autoDelete);
    }

    @Override
    public boolean onBackPressed() {
        // mediaView is null if the view was never created, so playback is stopped only when there
        // is one.
        if (mediaView != null) ((VideoView) mediaView).stopPlayback();
        return true;
    }
}
