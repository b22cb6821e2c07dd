/*
 * Opens a camera screen whose details come from subclasses: its permission list, its window and
 * action bar style, and the CameraFragment it shows. onCreate first sets window flags, because
 * they must precede super.onCreate. It then checks for a camera, configures the action bar and
 * checks runtime permissions. The screen reaches init, which adds the fragment, only once every
 * required permission is granted. While started, the activity listens on the default EventBus so a
 * DeepImpactEvent can close it, and onStop either pauses or shuts down the fragment depending on
 * whether a configuration change is under way.
 */
package com.mingle.twine.activities.mymedia;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.models.eventbus.DeepImpactEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import camera.CameraFragment;

import app.helpers.ErrorLogger;

import app.util.AppLocaleUtils;
import app.util.DialogUtils;
import app.util.ViewUtils;

/**
 * Base activity for taking photos. Encapsulates the necessary plumbing to
 * ensure that the activity offers a CameraFragment for the picture-taking
 * and has the needed permissions before doing other work.
 */
abstract public class BaseCameraActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not compare it
     * and instead re-checks the whole required list.
     */
    private static final int PERMISSION_REQUEST = 13401;
    /**
     * Fragment tag that init uses to find a fragment the FragmentManager restored after
     * recreation, so a second one is not added on top.
     */
    protected static final String TAG = CameraFragment.class.getName();

    /**
     * Stays null until init runs, which is why onStop checks it.
     */
    protected CameraFragment cameraFragment;

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermission(String perm) {
        // Below API 23 permissions are granted at install time, so every permission counts as held
        // there.
        return (!isMarshmallowOrLater() || checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns the not-yet-granted subset in input order, as an empty array when everything is
     * granted.
     */
    private String[] getUngrantedPermissions(String[] perms) {

        ArrayList<String> ungranted = new ArrayList<>();

        for (String perm : perms) {
            if (!hasPermission(perm)) {
                ungranted.add(perm);
            }
        }

        String[] result = new String[ungranted.size()];

        return (ungranted.toArray(result));
    }

    /**
     * An empty array lets onCreate call init immediately.
     */
    protected abstract String[] getRequiredPermissions();

    private void showPermissionRationale() {
        // Confirming opens the app's system settings and leaves this screen open; cancelling
        // finishes it.
        DialogUtils.showConfirmDialog(this, "",
                getString(R.string.tw_recommend_user_allow_permissions),
                this::openAppSettings,
                this::onRationaleCancel);
    }


    /**
     * Checks the device to see if it supports the camera. Throws an
     * IllegalStateException if there is no camera. If the context is a
     * CameraActivity, verifies that it is not exported.
     * <p>
     * Optionally, also verifies that we have the CAMERA permission.
     *
     * @param requireCameraPermission true if we must validate it is OK
     *                                to use the camera, false otherwise
     */
    public static void checkCameraSupport(Context ctxt,
                                          boolean requireCameraPermission) {
        PackageManager packageManager = ctxt.getPackageManager();

        // Either feature flag is enough; only a device reporting neither is rejected.
        if (!(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))) {
            throw new IllegalStateException("App is running on device that lacks a camera");
        }

        if (ctxt instanceof CameraActivity) {
            try {
                ActivityInfo ai = packageManager.getActivityInfo(((CameraActivity) ctxt).getComponentName(), 0);

                if (ai.exported) {
                    throw new IllegalStateException("A CameraActivity cannot be exported!");
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("Cannot find this activity!", e);
            }
        }

        // checkSelfPermission exists only from API 23, and earlier versions grant CAMERA at
        // install time anyway.
        if (Build.VERSION.SDK_INT >= 23) {
            if (requireCameraPermission
                    && ctxt.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new IllegalStateException("We do not have the CAMERA permission");
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before the content is set, so this runs ahead of
        // super.onCreate.
        if (isFullscreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window window = getWindow();

            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        super.onCreate(savedInstanceState);

        try {
            // Any failure, including a missing camera or permission, finishes the activity; finish
            // only schedules the close, so the setup below still runs.
            checkCameraSupport(this, failIfNoPermission());
        } catch (Exception e) {
            finish();
        }

        if (shouldUseElevatedActionBar()) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

            if (getActionBar() != null) {
                getActionBar().setElevation(0f);
            }
        } else if (!shouldShowActionBar()) {
            ActionBar actionBar = getActionBar();

            if (actionBar != null) {
                actionBar.hide();
            }
        }

        // Three outcomes: all granted calls init; with the intent extra set to false the system
        // dialog is shown and the answer arrives in onRequestPermissionsResult; with the default
        // true the gap is logged and only the rationale dialog appears, with no request made.
        if (isMarshmallowOrLater()) {
            String[] perms = getUngrantedPermissions(getRequiredPermissions());

            if (perms.length == 0) {
                init();
            } else if (!failIfNoPermission()) {
                requestPermissions(perms, PERMISSION_REQUEST);
            } else {
                ErrorLogger.log(new IllegalStateException("We lack the necessary permissions!"));
                showPermissionRationale();
            }
        } else {
            init();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware camera key takes a picture through the fragment and is consumed.
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            cameraFragment.takePicture();
            return (true);
        }

        return (super.onKeyUp(keyCode, event));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The full required list is re-checked instead of grantResults, so a partial grant still
        // ends with RESULT_CANCELED.
        if (getUngrantedPermissions(getRequiredPermissions()).length == 0) {
            init();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so DeepImpactEvent closes the screen only
        // while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        if (cameraFragment != null) {
            // During a configuration change the camera is only stopped, since the same fragment is
            // found again by tag after recreation; otherwise it is shut down fully.
            if (isChangingConfigurations()) {
                cameraFragment.stop(false);
            } else {
                cameraFragment.shutdown();
            }
        }

        super.onStop();
    }

    protected abstract boolean shouldShowActionBar();

    protected abstract boolean isFullscreen();

    protected abstract boolean shouldUseElevatedActionBar();

    protected abstract CameraFragment createCameraFragment();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeepImpactEvent event) {
        finish();
    }

    /**
     * Reuses the fragment found under TAG; only when none exists is a new one created by the
     * subclass and added to the window's content view.
     */
    protected void init() {
        boolean needToAdd = false;

        cameraFragment = (CameraFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG);

        if (cameraFragment == null) {
            needToAdd = true;
            cameraFragment = createCameraFragment();
        }

        if (needToAdd) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, cameraFragment, TAG)
                    .commit();
        }
    }

    private boolean failIfNoPermission() {
        // Defaults to true when the extra is absent.
        return (getIntent().getBooleanExtra("cwac_cam2_fail_if_no_permission", true));
    }

    private boolean isMarshmallowOrLater() {
        // Greater than LOLLIPOP_MR1 means API 23 or later.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    private void openAppSettings(View view) {
        ViewUtils.openAppSettings(this);
    }

    private void onRationaleCancel(View view) {
        finish();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {

        // On API 25 and below the app locale is also written into the override configuration; the
        // wrapped base context from attachBaseContext applies on every version.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            AppLocaleUtils.applyLocale(this, overrideConfiguration);
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppLocaleUtils.wrapContext(newBase));
    }
}
