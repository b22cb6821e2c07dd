package ads;

import android.app.Activity;

/** Offers reward surveys to the registered listener; no survey provider ships with the app, so none is ever available. */
public class RewardHelper {

    public interface SurveyListener {
        void onUserNotEligible();

        void onSurveyNotEligible();

        void onSurveyNotAvailable();

        void onSurveyCompleted();

        void onSurveyInitializing();
    }

    private SurveyListener listener;

    public void register(Activity activity, SurveyListener listener) {
        this.listener = listener;
    }

    public void showSurvey() {
        if (listener != null) {
            listener.onSurveyNotAvailable();
        }
    }

    public void release() {
        listener = null;
    }
}
