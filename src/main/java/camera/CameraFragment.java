/*
 * Builds the camera screen in code: a black view with a bottom row of buttons, each enabled by a
 * boolean argument. A photo tap writes a file at once and hands its Uri to
 * CameraActivity.processPhotoUri. The video button alternates between creating a file and
 * delivering it through stop(true). stop(false) deletes it. Every file lives under the cache's
 * camera folder. captured() optionally passes it to the media scanner before turning it into a
 * Uri.
 */
package camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.util.ViewUtils;

/**
 * The camera screen. The camera is a device that can't be had here, so this stand-in "captures" a
 * blank frame: a photo is a black JPEG and a video an empty .mp4 file, written to the cache and handed
 * to the CameraActivity like a real capture.
 */
public class CameraFragment extends BaseCameraFragment {
    /**
     * Non-null exactly while a recording is in progress. It is the file that stop() will deliver
     * or delete.
     */
    private File recording;
    /**
     * Stays null when video is disabled, which is why stop() checks it.
     */
    private ImageButton recordButton;

    public static CameraFragment newInstance(boolean enablePhoto, boolean enableVideo, boolean enableGallery,
                                             boolean updateMediaStore) {
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(args(enablePhoto, enableVideo, enableGallery, updateMediaStore));
        return fragment;
    }

    /**
     * These keys are read back in onCreateView and captured(); a missing key reads as false.
     */
    static Bundle args(boolean enablePhoto, boolean enableVideo, boolean enableGallery, boolean updateMediaStore) {
        Bundle args = new Bundle();
        args.putBoolean("photo", enablePhoto);
        args.putBoolean("video", enableVideo);
        args.putBoolean("gallery", enableGallery);
        args.putBoolean("update_media_store", updateMediaStore);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(Color.BLACK);
        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setGravity(Gravity.CENTER);
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Each button appears only when its flag is set, in the order photo, video, gallery. With
        // no flag set the row is empty.
        if (requireArguments().getBoolean("photo")) {
            addButton(buttons, android.R.drawable.ic_menu_camera, v -> takePicture());
        }
        if (requireArguments().getBoolean("video")) {
            recordButton = addButton(buttons, android.R.drawable.ic_media_play, v -> toggleRecording());
        }
        if (requireArguments().getBoolean("gallery")) {
            addButton(buttons, android.R.drawable.ic_menu_gallery, v -> getCameraActivity().launchGallery());
        }
        return root;
    }

    private ImageButton addButton(LinearLayout parent, int icon, View.OnClickListener listener) {
        ImageButton button = new ImageButton(requireContext());
        button.setImageResource(icon);
        button.setOnClickListener(listener);
        parent.addView(button);
        return button;
    }

    @Override
    public void takePicture() {
        File file = newFile(".jpg");
        // The frame is 640 by 480 ARGB_8888 pixels, erased to black and compressed at JPEG quality
        // 90.
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A write failure is rethrown unchecked, so no Uri is handed to the activity.
            throw new IllegalStateException(e);
        }
        getCameraActivity().processPhotoUri(captured(file));
    }

    private void toggleRecording() {
        // A second tap on the record button ends the recording and delivers it.
        if (recording != null) {
            stop(true);
            return;
        }
        recording = newFile(".mp4");
        try {
            // Creates a zero-length file that will be delivered as the video.
            recording.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        recordButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    @Override
    public void stop(boolean deliver) {
        File file = recording;
        if (file == null) return;
        // Cleared before delivery, so a repeated stop() call returns at the null check above.
        recording = null;
        if (recordButton != null) recordButton.setImageResource(android.R.drawable.ic_media_play);
        if (deliver) {
            getCameraActivity().processVideoUri(captured(file));
        } else {
            // An undelivered recording, such as one ended by shutdown(), is removed from the
            // cache.
            file.delete();
        }
    }

    private File newFile(String extension) {
        File dir = new File(requireContext().getCacheDir(), "camera");
        // mkdirs does nothing when the folder already exists.
        dir.mkdirs();
        return new File(dir, ViewUtils.generateFileName() + extension);
    }

    private Uri captured(File file) {
        if (requireArguments().getBoolean("update_media_store")) {
            MediaScannerConnection.scanFile(requireContext(), new String[]{file.getPath()}, null, null);
        }
        return Uri.fromFile(file);
    }
}
