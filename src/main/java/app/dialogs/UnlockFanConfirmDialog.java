/*
 * Confirm and cancel each hand the click to their listener when one is set and leave the dialog
 * open, so that listener must dismiss it. Close, and either button without a listener, dismiss
 * with state loss allowed. Neither the back key nor an outside touch closes it.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.innovate.SingaporeSocial.R;

import databinding.DialogUnlockFanConfirmBinding;

/**
 * Confirm dialog with a title, a message and close, confirm and cancel buttons. The title and
 * message are kept in the arguments, so the system can re-create the dialog.
 */
public class UnlockFanConfirmDialog extends BaseDialogFragment implements View.OnClickListener {
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private DialogUnlockFanConfirmBinding binding;

    /**
     * The system re-creates the fragment through this empty constructor and restores the title and
     * message from the saved arguments.
     */
    public UnlockFanConfirmDialog() {
    }

    public UnlockFanConfirmDialog(CharSequence title, CharSequence message) {
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        setArguments(args);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_unlock_fan_confirm, container, false);
        // requireArguments throws IllegalStateException if no arguments were set, as with the
        // empty constructor alone.
        binding.tvTitle.setText(requireArguments().getCharSequence("title"));
        binding.tvMessage.setText(requireArguments().getCharSequence("message"));
        binding.btnClose.setOnClickListener(this);
        binding.btnConfirm.setOnClickListener(this);
        binding.btnCancel.setOnClickListener(this);
        return binding.getRoot();
    }

    @Override
    public void onClick(View view) {
        if (view == binding.btnConfirm) {
            if (confirmListener != null) {
                confirmListener.onClick(view);
                // Returning keeps the dialog open for the listener to close.
                return;
            }
        } else if (view == binding.btnCancel) {
            if (cancelListener != null) {
                cancelListener.onClick(view);
                return;
            }
        }

        // Dismissing with state loss allowed avoids an exception once the host has saved its
        // state.
        this.dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached.
        Dialog dialog = new Dialog(requireActivity(), R.style.MediumDialogFragmentStyle);
        // Turning off cancelling on the fragment blocks the back key. Outside touches are handled
        // on the Dialog in the next line.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Listeners are plain fields, not arguments, so they must be set on the shown instance.
     */
    public void setOnCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOnConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
