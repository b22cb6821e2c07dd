package com.mingle.twine;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.mingle.inbox.services.InboxService;
import com.mingle.inbox.services.MessagingClient;
import com.mingle.twine.models.GDPRInformation;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.response.VerificationResult;
import com.mingle.twine.models.response.amazons3.S3UploadData;
import com.mingle.twine.net.RealtimeManager;
import com.mingle.twine.net.jobs.MediaUploadJob;
import com.mingle.twine.net.jobs.SyncUserJob;

import app.di.AppComponent;
import app.dialogs.AppCallbacks;
import app.user.ErrorHandler;
import app.di.DaggerAppComponent;
import app.util.FeedManager;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import modules.AppModule;
import session.SessionManager;
import timber.log.Timber;
import work.WorkManagerProvider;

public class TwineApplication extends Application implements Configuration.Provider {
    private static TwineApplication instance;
    private AppComponent appComponent;
    private InboxService inboxService;
    private final ErrorHandler errorHandler = new ErrorHandler();
    private MessagingClient messagingClient;
    private Activity currentActivity;
    private Activity visibleActivity;
    private RealtimeManager realtimeManager;
    private AppCallbacks activityCallbacks;

    public static TwineApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        appComponent = DaggerAppComponent.builder().setAppModule(new AppModule(this)).build();
        messagingClient = new MessagingClient(this);
        inboxService = new InboxService(messagingClient);
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public InboxService getInboxService() {
        return inboxService;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public MessagingClient getMessagingClient() {
        return messagingClient;
    }

    public RealtimeManager getRealtimeManager() {
        if (realtimeManager == null) {
            realtimeManager = new RealtimeManager();
        }
        return realtimeManager;
    }

    /** The realtime connection once one was made, else null. */
    public RealtimeManager getPusherClient() {
        return realtimeManager;
    }

    /** The inbox while it is signed in, else null. */
    public InboxService getSession() {
        return inboxService.isConnected() ? inboxService : null;
    }

    public void setActivityCallbacks(AppCallbacks callbacks) {
        if (activityCallbacks != null) {
            unregisterActivityLifecycleCallbacks(activityCallbacks);
        }
        activityCallbacks = callbacks;
        registerActivityLifecycleCallbacks(callbacks);
    }

    public StartupHelper getStartupHelper() {
        return new StartupHelper();
    }

    /** What the main screen starts: the inbox account, whose creation then connects the inbox. */
    public static class StartupHelper {
        public void start() {
            FeedManager.getInstance().createInboxUser(0);
        }
    }

    /** The main screen is gone: drops the realtime connection and its callbacks. */
    public void release() {
        if (realtimeManager != null) {
            realtimeManager.disconnect();
        }
        if (activityCallbacks != null) {
            unregisterActivityLifecycleCallbacks(activityCallbacks);
            activityCallbacks = null;
        }
    }

    public Scheduler getWorkScheduler() {
        return Schedulers.io();
    }

    /** A screen that reacts when the Action-Token settings change. */
    public interface ActionTokensListener {
        void onActionTokensUpdated();
    }

    /** The activity last created or resumed, until it is destroyed, where it reacts to new Action-Token settings. */
    public ActionTokensListener getCurrentActivity() {
        return currentActivity instanceof ActionTokensListener ? (ActionTokensListener) currentActivity : null;
    }

    /** The resumed activity, or null when none is on screen. */
    public Activity getVisibleActivity() {
        return visibleActivity;
    }

    /** Tells the screens that the user's data changed. */
    public void refresh() {
        FeedManager.getInstance().notifyRefresh();
    }

    private GDPRInformation gdprInformation;

    /** The consent text the server sent, for the consent form. */
    public void setGdprInformation(GDPRInformation gdprInformation) {
        this.gdprInformation = gdprInformation;
    }

    public GDPRInformation getGdprInformation() {
        return gdprInformation;
    }

    /** Applies a newly chosen language to the app's own resources; screens take it when they start again. */
    public void updateLanguage(String language) {
        android.content.res.Configuration configuration = new android.content.res.Configuration(getResources().getConfiguration());
        configuration.setLocale(new java.util.Locale(language));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /** After a login or sign-up: the user is fetched again and the screens are told. */
    public void refreshAppState() {
        refreshUserData();
        refresh();
    }

    /** Fetches the user from the server again; SyncUserJob stores it and tells the screens. */
    public void refreshUserData() {
        SyncUserJob.schedule();
    }

    /** Stores the session user whose inbox user id the caller changed. */
    public void onInboxUserChanged() {
        SessionManager.getInstance().saveUser(SessionManager.getInstance().getCurrentUser());
    }

    /** Whether a media upload is queued or running. */
    public boolean isUploadingMedia() {
        WorkManager workManager = WorkManagerProvider.getWorkManager();
        try {
            return workManager != null && workManager.getWorkInfosByTag("MediaUploadJob").get().stream()
                    .anyMatch(info -> !info.getState().isFinished());
        } catch (Exception e) {
            return false;
        }
    }

    /** The server took the photo's record; the file itself goes to storage in the background. */
    public void onPhotoUploaded(UserMedia photo, String path, S3UploadData uploadData) {
        onMediaUploaded(path, uploadData);
    }

    public void onVideoUploaded(UserMedia video, String path, S3UploadData uploadData) {
        onMediaUploaded(path, uploadData);
    }

    private void onMediaUploaded(String path, S3UploadData uploadData) {
        // the callers added the media to the session user
        SessionManager.getInstance().saveUser(SessionManager.getInstance().getCurrentUser());
        MediaUploadJob.upload(path, uploadData, false);
    }

    /** Uploads the verification photo; UploadVerifyPhotoEvent tells how it ended. */
    public void saveVerificationPhoto(VerificationResult result, String path, S3UploadData uploadData, String channelId) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            user.setVerificationResult(result);
            SessionManager.getInstance().saveUser(user);
        }
        MediaUploadJob.upload(path, uploadData, true);
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) { currentActivity = activity; }
        @Override public void onActivityStarted(@NonNull Activity activity) { }
        @Override public void onActivityResumed(@NonNull Activity activity) { currentActivity = activity; visibleActivity = activity; }
        @Override public void onActivityPaused(@NonNull Activity activity) { if (visibleActivity == activity) visibleActivity = null; }
        @Override public void onActivityStopped(@NonNull Activity activity) { }
        @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }
        @Override public void onActivityDestroyed(@NonNull Activity activity) { if (currentActivity == activity) currentActivity = null; }
    }
}
