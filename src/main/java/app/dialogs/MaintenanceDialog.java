/*
 * Shows a maintenance notice: an error message, a start and end time, and a primary and a
 * secondary button. newInstance stores the three values as arguments. onCreate copies them into
 * fields, and onViewCreated formats them into the text views. Neither back nor an outside tap
 * closes the dialog, and the buttons only forward to their listeners, so the caller must dismiss
 * it. When re-created from saved state it registers itself with EventBus, and onDismiss
 * unregisters it.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.innovate.SingaporeSocial.R;

import java.util.Date;
import java.util.Locale;

import databinding.DialogUnderMaintenanceBinding;

import app.util.EventBus;

import dates.DateFormatter;

public class MaintenanceDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Argument keys, written by newInstance and read back in onCreate.
     */
    private static final String ARG_ERROR_MESSAGE = "ARG_ERROR_MESSAGE";
    private static final String ARG_START_TIME = "ARG_START_TIME";
    private static final String ARG_END_TIME = "ARG_END_TIME";

    private String errorMessage;
    /**
     * Start and end are epoch milliseconds; onViewCreated turns each into a Date.
     */
    private long startTime;
    private long endTime;
    private View.OnClickListener primaryClickListener;
    private View.OnClickListener secondaryClickListener;
    private DialogUnderMaintenanceBinding binding;

    public static MaintenanceDialog newInstance(String errorMessage, long startTime, long endTime) {
        MaintenanceDialog dialog = new MaintenanceDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ERROR_MESSAGE, errorMessage);
        bundle.putLong(ARG_START_TIME, startTime);
        bundle.putLong(ARG_END_TIME, endTime);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_under_maintenance, container, false);

        binding.btnPrimary.setOnClickListener(this);
        binding.btnSecondary.setOnClickListener(this);

        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        // There is no dismiss here. Without listeners the buttons do nothing, and with them the
        // listener decides whether to close.
        if (v == binding.btnPrimary) {
            if (primaryClickListener != null) {
                primaryClickListener.onClick(v);
            }
        } else if (v == binding.btnSecondary) {
            if (secondaryClickListener != null) {
                secondaryClickListener.onClick(v);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens only on re-creation, that is when savedInstanceState is non-null. A
        // fresh instance does not register here.
        if (savedInstanceState != null) {
            EventBus.getInstance().register(this, false);
        }

        final Bundle args = getArguments();
        // With no arguments the message stays null and both times stay 0, so the labels then
        // format new Date(0).
        if (args != null) {
            errorMessage = args.getString(ARG_ERROR_MESSAGE);
            startTime = args.getLong(ARG_START_TIME);
            endTime = args.getLong(ARG_END_TIME);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The empty onBackPressed swallows the back key, on top of the two setCancelable calls
        // below.
        Dialog dialog = new Dialog(getActivity(), R.style.MediumDialogFragmentStyle) {
            @Override
            public void onBackPressed() {
            }
        };
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // This runs on every dismiss, whether or not onCreate registered the dialog, and it
        // unregisters before the superclass handles the dismiss.
        EventBus.getInstance().unregister(this);
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs the binding from createContentView and the fields filled in onCreate.
        binding.tvErrorMessage.setText(errorMessage);
        // The times are epoch milliseconds, shown on the 24-hour clock. Locale.US fixes the number
        // formatting of the template.
        binding.tvStartTime
                .setText(String.format(Locale.US, getString(R.string.tw_maintenance_start_time_format),
                        DateFormatter.format(new Date(startTime), "yyyy/MM/dd HH:mm")));
        // The end time uses the same pattern and locale as the start time.
        binding.tvEndTime
                .setText(String.format(Locale.US, getString(R.string.tw_maintenance_end_time_format),
                        DateFormatter.format(new Date(endTime), "yyyy/MM/dd HH:mm")));
    }

    /**
     * Listeners live only in fields, not in the arguments, so they must be set on the instance
     * being shown.
     */
    public void setOnSecondaryClickListener(View.OnClickListener secondaryClickListener) {
        this.secondaryClickListener = secondaryClickListener;
    }

    public void setOnPrimaryClickListener(View.OnClickListener primaryClickListener) {
        this.primaryClickListener = primaryClickListener;
    }
}
