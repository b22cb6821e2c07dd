package com.mingle.twine.fragments.dialog.report;

import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.models.ReportReason;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent;
import com.mingle.twine.models.requests.ReportUser;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.helpers.ErrorLogger;
import app.rx.RxSchedulers;
import app.user.ApiClient;
import app.util.FeedManager;
import session.SessionManager;

/**
 * Reports a user: the reporter picks one of the configured feed report reasons and may add a note.
 * A sent report marks the user reported and takes the user out of the feeds.
 */
public class ReportDialog {

    public static void show(FragmentActivity activity, int userId, int inboxUserId, String name) {
        User me = SessionManager.getInstance().getCurrentUser();
        List<ReportReason> reasons = me == null || me.getConfig() == null || me.getConfig().getReportSettings() == null
                ? null : me.getConfig().getReportSettings().getFeedReportReasons();
        if (reasons == null || reasons.isEmpty()) return;
        String[] codes = new String[reasons.size()];
        for (int i = 0; i < codes.length; i++) codes[i] = reasons.get(i).getCode();
        EditText note = new EditText(activity);
        note.setHint(R.string.tw_report_note_hint);
        int[] picked = {0};
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.tw_report_title, name))
                .setSingleChoiceItems(codes, 0, (d, which) -> picked[0] = which)
                .setView(note)
                .setPositiveButton(R.string.tw_report_send, (d, w) -> send(activity, userId, codes[picked[0]], note.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void show(FragmentActivity activity, int userId, String name, String avatarUrl) {
        show(activity, userId, 0, name);
    }

    private static void send(FragmentActivity activity, int userId, String reason, String note) {
        ApiClient.getInstance().reportUser(userId, new ReportUser(activity, userId, "user", reason, "", note))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(o -> {
                    SessionManager.getInstance().onUserReported(userId);
                    FeedManager.getInstance().removeFeedUser(userId);
                    RemoveFeedUserEvent event = new RemoveFeedUserEvent();
                    event.setUserId(userId);
                    EventBus.getDefault().post(event);
                    Toast.makeText(activity, R.string.tw_report_sent, Toast.LENGTH_SHORT).show();
                }, ErrorLogger::log);
    }
}
