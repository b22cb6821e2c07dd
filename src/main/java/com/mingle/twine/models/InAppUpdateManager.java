/*
 * As a lifecycle observer, it asks the Play update service for update info when its owner is
 * created. If a flexible update is available and allowed, it starts that flow with requestCode, so
 * the flow's result comes back to the activity under that code. It listens for install progress
 * until the owner is destroyed, and it calls completeUpdate once the download finishes, which
 * installs the update and restarts the app.
 */
package com.mingle.twine.models;

import android.app.Activity;
import android.content.IntentSender;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.helpers.ErrorLogger;

/** While the screen lives: offers a newer version from the Play Store as a flexible update, and installs it once downloaded. */
public class InAppUpdateManager implements LifecycleEventObserver, InstallStateUpdatedListener {
    private final Activity activity;
    private final int requestCode;
    private final AppUpdateManager manager;

    public InAppUpdateManager(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        manager = AppUpdateManagerFactory.create(activity);
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            // Registering on create and unregistering on destroy come as a pair, so the manager
            // stops calling this object once its owner is gone.
            manager.registerListener(this);
            manager.getAppUpdateInfo().addOnSuccessListener(this::onUpdateInfo);
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            manager.unregisterListener(this);
        }
    }

    /**
     * Any other availability, or an update that does not allow the flexible type, leaves the app
     * as it is without a prompt.
     */
    private void onUpdateInfo(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                manager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, requestCode);
            } catch (IntentSender.SendIntentException e) {
                // A failed launch of the update dialog is logged and not retried.
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void onStateUpdate(InstallState state) {
        // Other install states, such as downloading or failed, are ignored here.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            manager.completeUpdate();
        }
    }
}
