package app.user;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.core.AppConfig;
import app.dialogs.MaintenanceDialog;
import com.google.gson.Gson;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.BannedEvent;
import com.mingle.twine.models.response.BaseError;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Response;
import retrofit2.HttpException;
import session.SessionManager;

/**
 * Reads the server's error body ({"code", "message"}) out of a failed call, and is where every
 * answer of the server passes first: a ban opens the banned screen, maintenance shows its notice.
 */
public class ErrorHandler {
    private final Gson gson = new Gson();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Null when the failure carries no server error. */
    public BaseError parseError(Throwable e) {
        if (!(e instanceof HttpException) || ((HttpException) e).response() == null
                || ((HttpException) e).response().errorBody() == null) {
            return null;
        }
        try {
            return gson.fromJson(((HttpException) e).response().errorBody().charStream(), BaseError.class);
        } catch (Exception ignored) {
            return null;
        }
    }

    public String getErrorMessage(Throwable e) {
        return getErrorMessage(e, "");
    }

    public String getErrorMessage(Throwable e, String fallback) {
        BaseError error = parseError(e);
        return error == null || error.getMessage() == null || error.getMessage().isEmpty() ? fallback : error.getMessage();
    }

    /** Looks at a server answer without consuming it, and hands it on. */
    public Response check(Response response) {
        if (response.isSuccessful()) {
            return response;
        }
        BaseError error;
        try {
            error = gson.fromJson(response.peekBody(1 << 16).charStream(), BaseError.class);
        } catch (Exception ignored) {
            return response;
        }
        if (error != null && "banned".equals(error.getCode())) {
            onBanned();
        } else if (error != null && "under_maintenance".equals(error.getCode())) {
            main.post(() -> showMaintenance(error));
        }
        return response;
    }

    /** The account is banned: remembered for the next starts, and the screen on view opens the banned screen. */
    public void onBanned() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            AppConfig.getInstance().setBannedUserId(TwineApplication.getInstance(), user.getId());
        }
        main.post(() -> EventBus.getDefault().post(new BannedEvent()));
    }

    /** The maintenance notice, once on the screen on view however many calls fail meanwhile. */
    private static void showMaintenance(BaseError error) {
        Activity activity = TwineApplication.getInstance().getVisibleActivity();
        if (activity instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (manager.findFragmentByTag(MaintenanceDialog.class.getName()) == null && !manager.isStateSaved()) {
                MaintenanceDialog dialog = MaintenanceDialog.newInstance(error.getMessage(), error.getStartTime(), error.getEndTime());
                // OK closes the notice; Close leaves the app.
                dialog.setOnPrimaryClickListener(v -> dialog.dismiss());
                dialog.setOnSecondaryClickListener(v -> activity.finishAffinity());
                dialog.showNow(manager, MaintenanceDialog.class.getName());
            }
        }
    }
}
