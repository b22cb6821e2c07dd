/*
 * Captures, picks or previews a photo or video and returns its file path to the caller. onCreate
 * copies the intent's configuration extras into fields before super.onCreate. createCameraFragment
 * later chooses a fragment from cameraType, and init either previews an image passed as intent
 * data or shows the camera fragment. Media URIs given to processPhotoUri or processVideoUri open a
 * preview fragment over the hidden camera fragment when previews are on. Otherwise the URI is
 * resolved to a path on an IO thread and returned. Gallery picks return through galleryLauncher,
 * and each result carries photo_path or video_path, file_name and auto_delete before the activity
 * finishes.
 */
package com.mingle.twine.activities.mymedia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.models.eventbus.DeepImpactEvent;

import io.reactivex.Single;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.dialogs.MessageDialog;

import app.util.ViewUtils;

import helpers.FileUtils;
import app.helpers.FileProviderHelper;

import camera.BaseCameraFragment;
import camera.VideoPreviewFragment;
import camera.CameraFragment;
import camera.PhotoPreviewFragment;
import camera.SamplePhotoFragment;

public class CameraActivity extends BaseCameraActivity {
    /**
     * Evaluated once when the class loads: camera and microphone plus a storage permission, which
     * is read access on Android Q and newer and write access below it.
     */
    private static final String[] legacyPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * InlinedApi is suppressed because these media permissions do not exist before API 33;
     * getRequiredPermissions returns this array only on 33 and above.
     */
    @SuppressLint("InlinedApi")
    private static final String[] permissions33 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Read from CAMERA_TYPE (default 0). Values 0, 1 and 2 give a CameraFragment with differing
     * first two flags, 3 gives a sample photo fragment, and any other value gives null.
     */
    private int cameraType;
    private boolean enableGallery;
    private boolean showPreview;
    private boolean enableAutoDelete;
    private String samplePhoto;
    /**
     * Registered at field initialisation because activity result launchers must be registered
     * before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCameraResult);

    /**
     * Runs on the main thread with the path resolved from the URI. A fresh .mp4 name is generated
     * rather than keeping the source's name, and auto-delete is false. An empty or nonexistent
     * path returns nothing and leaves the activity open.
     */
    private void handleVideoPath(String path) throws Exception {
        String fileName = ViewUtils.generateFileName() + ".mp4";
        if (!TextUtils.isEmpty(path)
                && FileUtils.exists(path)) {
            returnVideoResult(fileName, path, false);
        }
    }

    private void closeIfNotFinishing(View view) {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected boolean shouldShowActionBar() {
        return false;
    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }

    @Override
    protected boolean shouldUseElevatedActionBar() {
        return false;
    }

    /**
     * Reuses the preview fragment found by tag, updating its URI, or else adds one over the
     * content root. The camera fragment is hidden rather than removed, so popping the back stack
     * shows it again. When shouldAddBackStack is false no entry is recorded, so back does not
     * return to the camera.
     */
    private void showPhotoPreview(Uri uri, boolean shouldAddBackStack, boolean enableAutoDelete) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(PhotoPreviewFragment.class.getSimpleName());

        FragmentTransaction ft = fm.beginTransaction();
        if (f == null) {
            ft.hide(cameraFragment)
                    .add(android.R.id.content, PhotoPreviewFragment.newInstance(uri, enableAutoDelete), PhotoPreviewFragment.class.getSimpleName());
            if (shouldAddBackStack) {
                ft.addToBackStack(null);
            }
            ft.commit();

        } else if (f instanceof PhotoPreviewFragment) {
            ((PhotoPreviewFragment) f).setUri(uri);
            ft.hide(cameraFragment).show(f);
            if (shouldAddBackStack) {
                ft.addToBackStack(null);
            }
            ft.commit();
        }
    }

    /**
     * Same reuse-or-add logic as the photo preview, but always records a back stack entry so back
     * returns to the camera fragment.
     */
    private void showVideoPreview(Uri uri, boolean enableAutoDelete) {

        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(VideoPreviewFragment.class.getSimpleName());
        FragmentTransaction ft = fm.beginTransaction();
        if (f == null) {
            ft.hide(cameraFragment)
                    .add(android.R.id.content, VideoPreviewFragment.newInstance(uri, enableAutoDelete), VideoPreviewFragment.class.getSimpleName());
            ft.addToBackStack(null);
            ft.commit();
        } else if (f instanceof VideoPreviewFragment) {
            ((VideoPreviewFragment) f).setUri(uri);
            ft.hide(cameraFragment).show(f);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * EventBus delivers this on the main thread, so the dialog transaction below runs on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(DeepImpactEvent event) {
        showCameraError();
    }

    private void showCameraError() {
        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            MessageDialog dialog = MessageDialog.newInstance(getString(R.string.tw_failed_to_open_camera));
            // Any button on the error dialog finishes the activity unless it is already finishing.
            dialog.setOnButtonClickListener(this::closeIfNotFinishing);
            // Added with no container id, so the dialog fragment shows as a dialog rather than
            // inside a layout.
            ft.add(dialog, MessageDialog.class.getName());
            ft.commit();
        }
    }

    /**
     * Relays a gallery pick unchanged. A non-empty video_path wins over photo_path, and a
     * cancelled result, null data or two empty paths leave the activity open.
     */
    private void onCameraResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            if (data.getStringExtra("video_path") != null && !"".equalsIgnoreCase(data.getStringExtra("video_path")
            )) {
                returnVideoResult(data.getStringExtra("file_name"),
                        data.getStringExtra("video_path"), data.getBooleanExtra("auto_delete", false));
            } else if (data.getStringExtra("photo_path") != null && !"".equalsIgnoreCase(data.getStringExtra("photo_path")
            )) {
                returnPhotoResult(data.getStringExtra("file_name"),
                        data.getStringExtra("photo_path"), data.getBooleanExtra("auto_delete", false));
            }
        }
    }

    /**
     * Same as the video case with a .jpg name: no result is set when the resolved path is empty or
     * the file does not exist.
     */
    private void handlePhotoPath(String path) throws Exception {
        String fileName = ViewUtils.generateFileName() + ".jpg";
        if (!TextUtils.isEmpty(path)
                && FileUtils.exists(path)) {
            returnPhotoResult(fileName, path, false);
        }
    }

    public void processPhotoUri(Uri contentUri) {
        if (showPreview) {
            showPhotoPreview(contentUri, true, enableAutoDelete);
        } else {
            // Path resolution runs on the IO scheduler and the result is handled on the main
            // thread. AutoDispose drops it if the activity is destroyed first. Errors are only
            // printed, leaving the activity open.
            Single.fromCallable(() -> resolvePhotoPath(contentUri))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::handlePhotoPath, Throwable::printStackTrace);
        }
    }

    public void processVideoUri(Uri contentUri) {
        if (showPreview) {
            showVideoPreview(contentUri, enableAutoDelete);
        } else {
            Single.fromCallable(() -> resolveVideoPath(contentUri))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::handleVideoPath, Throwable::printStackTrace);
        }
    }

    /**
     * Sets RESULT_OK with the three extras that onCameraResult also reads, then finishes.
     */
    public void returnPhotoResult(final String fileName, final String photoPath, boolean autoDelete) {
        Intent returnData = new Intent();
        returnData.putExtra("photo_path", photoPath);
        returnData.putExtra("file_name", fileName);
        returnData.putExtra("auto_delete", autoDelete);
        setResult(RESULT_OK, returnData);
        finish();
    }

    public void returnVideoResult(final String fileName, final String videoPath, boolean autoDelete) {
        Intent returnData = new Intent();
        returnData.putExtra("video_path", videoPath);
        returnData.putExtra("file_name", fileName);
        returnData.putExtra("auto_delete", autoDelete);
        setResult(RESULT_OK, returnData);
        finish();
    }

    @Override
    protected CameraFragment createCameraFragment() {
        // Read straight from the launch intent and passed to every CameraFragment variant.
        boolean updateMediaStore =
                getIntent().getBooleanExtra("cwac_cam2_update_media_store", false);

        if (cameraType == 0) {
            return CameraFragment.newInstance(true, true, enableGallery, updateMediaStore);
        } else if (cameraType == 2) {
            return CameraFragment.newInstance(true, false, enableGallery, updateMediaStore);
        } else if (cameraType == 1) {
            return CameraFragment.newInstance(false, true, enableGallery, updateMediaStore);
        } else if (cameraType == 3) {
            return SamplePhotoFragment.newInstance(samplePhoto);
        }
        // Reached for any cameraType outside 0 to 3.
        return null;
    }

    @Override
    protected void init() {
        super.init();
        // A data URI on the launch intent means an existing image should be previewed instead of
        // opening the camera.
        Uri selectedImage = null;
        Intent intent = getIntent();
        if (intent != null) {
            selectedImage = intent.getData();
        }

        boolean autoDelete = false;
        if (intent != null)
            autoDelete = intent.getBooleanExtra("ENABLE_AUTO_DELETE", false);

        if (selectedImage != null) {
            // show preview fragment
            showPhotoPreview(selectedImage, false, autoDelete);
        } else {
            // Otherwise the camera fragment is made visible.
            getSupportFragmentManager().beginTransaction().show(cameraFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        boolean goBack = true;
        // A preview fragment can veto the back press by returning false from its own handler; any
        // other fragment lets it through.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);

        if (currentFragment instanceof PhotoPreviewFragment)
            goBack = ((PhotoPreviewFragment) currentFragment).onBackPressed();
        else if (currentFragment instanceof VideoPreviewFragment)
            goBack = ((VideoPreviewFragment) currentFragment).onBackPressed();

        if (goBack) {
            android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
            // Posted to the main looper rather than called directly, so the default back handling
            // runs after the current dispatch completes.
            handler.post(this::callSuperBackPressed);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written into the intent before super.onCreate runs, so base-class setup that reads the
        // intent sees false.
        getIntent().putExtra("cwac_cam2_debug", false);

        this.cameraType = getIntent().getIntExtra("CAMERA_TYPE", 0);
        this.enableGallery = getIntent().getBooleanExtra("ENABLE_GALLERY", true);
        this.showPreview = getIntent().getBooleanExtra("SHOW_PREVIEW", true);
        this.enableAutoDelete = getIntent().getBooleanExtra("ENABLE_AUTO_DELETE", false);
        this.samplePhoto = getIntent().getStringExtra("SAMPLE_PHOTO");
        // Called last so that all configuration fields are already set for any setup the base
        // class performs during onCreate.
        super.onCreate(savedInstanceState);
    }

    private void callSuperBackPressed() {
        super.onBackPressed();
    }

    private String resolvePhotoPath(Uri contentUri) throws Exception {
        return FileProviderHelper.getPath(this, contentUri);
    }

    private String resolveVideoPath(Uri contentUri) throws Exception {
        return FileProviderHelper.getPath(this, contentUri);
    }

    public void launchGallery() {
        // The two flags mirror createCameraFragment. For example, cameraType 2 gives (true, false)
        // in both places, and cameraType 1 gives (false, true).
        galleryLauncher.launch(GalleryActivity.newIntent(this, cameraType != 1, cameraType != 2, enableAutoDelete));
    }

    @Override
    protected String[] getRequiredPermissions() {
        // API 33 and above use the media-specific read permissions in place of the legacy storage
        // one.
        return Build.VERSION.SDK_INT >= 33 ? permissions33 : legacyPermissions;
    }
}
