package work;

import androidx.work.WorkManager;

import com.mingle.twine.TwineApplication;

/** The app's WorkManager, or null while the app is not set up (no application yet). */
public class WorkManagerProvider {

    public static WorkManager getWorkManager() {
        TwineApplication app = TwineApplication.getInstance();
        return app != null ? WorkManager.getInstance(app) : null;
    }
}
