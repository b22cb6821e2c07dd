/*
 * Builds the whole dialog in code: an options list, a note field and a send button, redrawn from
 * the step that ReportViewModel exposes. Step 0 lists the reasons, step 1 the sub-reasons of the
 * picked reason, and step 2 shows the note and the send button. Every choice, the note text and
 * sending go to the view model, and the dialog only reacts to what it publishes: the step, whether
 * sending is allowed, whether the report went through, and any error. The static entry points open
 * it only when the user's config has reasons of the needed kind.
 */
package com.mingle.twine.fragments.dialog.report;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.models.ReportReason;
import com.mingle.twine.models.ReportSubReason;
import com.mingle.twine.models.User;

import java.util.List;

import app.util.ViewUtils;
import app.viewmodel.ReportViewModel;
import session.SessionManager;

/**
 * Reports a feed user, or a conversation, through ReportViewModel: the reporter picks a configured feed (or inbox)
 * report reason, then one of its sub-reasons, which either sends at once or asks for text first. Back goes a step back.
 */
public class ReportDialog extends DialogFragment {
    private ReportViewModel viewModel;
    private LinearLayout options;
    private EditText text;
    private Button send;
    private ReportReason picked;

    public static void show(FragmentActivity activity, int userId, int inboxUserId, String name) {
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        // The feed entry point; the arguments carry only "userId", which onCreateDialog reads when
        // "inboxId" is absent.
        show(activity, args, name, false);
    }

    /** Reports a conversation with the inbox's reasons; once it is reported, its screen closes. */
    public static void showForConversation(FragmentActivity activity, int conversationId, String name) {
        Bundle args = new Bundle();
        // Stored as a long under "inboxId"; that key alone is what makes onCreateDialog start an
        // inbox report and finish the host activity once the report is sent.
        args.putLong("inboxId", conversationId);
        show(activity, args, name, true);
    }

    /** Shows the dialog when the server configures reasons of that kind (the inbox's or the feed's). */
    private static void show(FragmentActivity activity, Bundle args, String name, boolean inbox) {
        User me = SessionManager.getInstance().getCurrentUser();
        User.Config.ReportSettings settings = me == null || me.getConfig() == null ? null : me.getConfig().getReportSettings();
        List<ReportReason> reasons = settings == null ? null : inbox ? settings.getInboxReportReasons() : settings.getFeedReportReasons();
        // With no user, config, report settings or reasons of that kind, the dialog is never
        // shown.
        if (reasons == null || reasons.isEmpty()) return;
        ReportDialog dialog = new ReportDialog();
        args.putString("name", name);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), ReportDialog.class.getSimpleName());
    }

    public static void show(FragmentActivity activity, int userId, String name, String avatarUrl) {
        show(activity, userId, 0, name);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(ReportViewModel.class);
        // Only a first creation starts a report; after recreation the ViewModel, scoped to this
        // fragment, still holds the report in progress, and starting again would reset it.
        if (savedInstanceState == null && requireArguments().containsKey("inboxId")) viewModel.startInboxReport(requireArguments().getLong("inboxId"));
        else if (savedInstanceState == null) viewModel.startFeedReport(requireArguments().getInt("userId"), 0);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        options = new LinearLayout(requireContext());
        options.setOrientation(LinearLayout.VERTICAL);
        text = new EditText(requireContext());
        text.setHint(R.string.tw_report_note_hint);
        text.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Every edit pushes the full text to the view model, which decides through
            // getCanSubmit whether send is enabled.
            @Override public void afterTextChanged(Editable s) { viewModel.setFreeText(s.toString()); }
        });
        send = new Button(requireContext());
        send.setText(R.string.tw_report_send);
        send.setOnClickListener(v -> viewModel.sendReport(true));
        root.addView(options);
        root.addView(text);
        root.addView(send);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.tw_report_title, requireArguments().getString("name")))
                .setView(root)
                .create();
        dialog.setOnKeyListener((d, code, event) -> {
            // At step 0 Back is not consumed, so the dialog's normal Back handling applies.
            if (code != KeyEvent.KEYCODE_BACK || viewModel.getStep().getValue().getContent() == 0) return false;
            // Both the key-down and key-up events are consumed, but only the key-up event steps
            // back, so one press goes back exactly one step.
            if (event.getAction() == KeyEvent.ACTION_UP) viewModel.decrementStep();
            return true;
        });
        viewModel.getStep().observe(this, step -> showStep(step.getContent()));
        viewModel.getCanSubmit().observe(this, can -> send.setEnabled(can.getContent()));
        viewModel.getReported().observe(this, reported -> {
            if (!reported.getContent()) return;
            Toast.makeText(requireContext(), R.string.tw_report_sent, Toast.LENGTH_SHORT).show();
            // For a conversation report the host screen closes as well as the dialog.
            if (requireArguments().containsKey("inboxId")) requireActivity().finish();
            dismiss();
        });
        viewModel.getError().observe(this, error -> {
            if (error.getContent() != null) ViewUtils.showError(requireContext(), error.getContent());
        });
        return dialog;
    }

    private void showStep(int step) {
        options.removeAllViews();
        // The send button follows the note's visibility, so it appears only at step 2.
        text.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        send.setVisibility(text.getVisibility());
        if (step == 0) {
            // picked is set on the tap before selectReason runs, so step 1 lists the sub-reasons
            // of that reason.
            for (ReportReason reason : viewModel.getReasons().getValue()) addOption(reason.getCode(), v -> viewModel.selectReason(picked = reason));
        } else if (step == 1 && picked.getSubReasons() != null) {
            for (ReportSubReason sub : picked.getSubReasons()) addOption(sub.getCode(), v -> viewModel.selectSubReason(sub));
        }
    }

    private void addOption(String label, View.OnClickListener listener) {
        TextView option = new TextView(requireContext());
        option.setText(label);
        option.setPadding(48, 32, 48, 32);
        option.setOnClickListener(listener);
        options.addView(option);
    }
}
