/*
 * Shows a title and a message from the arguments, then picks one of two button sets. With hasTitle
 * it shows the title, the cancel button and, if showActionButton, the confirm button. Without
 * hasTitle it shows only the OK button. When confirm or cancel has a listener, the click goes to
 * that listener and the dialog stays open. Close, OK, and either button without a listener dismiss
 * it. The listeners are plain fields, not arguments.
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

import databinding.DialogFreeChatConfirmBinding;

/**
 * Confirm dialog with two button sets chosen by hasTitle. Title, message and flags are given to the
 * constructor, which keeps them in the arguments, so the system can re-create the dialog.
 */
public class FreeChatConfirmDialog extends BaseDialogFragment implements View.OnClickListener {
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private DialogFreeChatConfirmBinding binding;

    /**
     * The system uses this empty constructor when it re-creates the fragment, and the values then
     * come back from the saved arguments.
     */
    public FreeChatConfirmDialog() {
    }

    public FreeChatConfirmDialog(CharSequence title, CharSequence message, boolean hasTitle, boolean showActionButton) {
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        args.putBoolean("hasTitle", hasTitle);
        args.putBoolean("showActionButton", showActionButton);
        setArguments(args);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException if the dialog was built with the empty
        // constructor and no arguments were set.
        Bundle args = requireArguments();
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_free_chat_confirm, container, false);
        binding.tvTitle.setText(args.getCharSequence("title"));
        binding.tvMessage.setText(args.getCharSequence("message"));

        // For example, hasTitle=true with showActionButton=false shows the title and cancel only.
        // hasTitle=false ignores showActionButton and shows OK alone.
        if (args.getBoolean("hasTitle")) {
            binding.tvTitle.setVisibility(View.VISIBLE);
            binding.btnConfirm.setVisibility(args.getBoolean("showActionButton") ? View.VISIBLE : View.GONE);
            binding.btnCancel.setVisibility(View.VISIBLE);
            binding.btnOk.setVisibility(View.GONE);
        } else {
            binding.tvTitle.setVisibility(View.GONE);
            binding.btnConfirm.setVisibility(View.GONE);
            binding.btnCancel.setVisibility(View.GONE);
            binding.btnOk.setVisibility(View.VISIBLE);
        }

        // All four buttons get the listener, even those set to GONE. A hidden button simply never
        // receives a click.
        binding.btnClose.setOnClickListener(this);
        binding.btnConfirm.setOnClickListener(this);
        binding.btnCancel.setOnClickListener(this);
        binding.btnOk.setOnClickListener(this);
        return binding.getRoot();
    }

    @Override
    public void onClick(View view) {
        if (view == binding.btnConfirm) {
            if (confirmListener != null) {
                confirmListener.onClick(view);
                // Returning here leaves the dialog open, so the listener must dismiss it if it
                // should close.
                return;
            }
        } else if (view == binding.btnCancel) {
            if (cancelListener != null) {
                cancelListener.onClick(view);
                return;
            }
        }

        // Dismissing with state loss allowed means this does not throw if it runs after the host
        // has saved its state.
        this.dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached when the dialog is built.
        Dialog dialog = new Dialog(requireActivity(), R.style.MediumDialogFragmentStyle);
        // setCancelable on the fragment blocks the back key. Outside touches are turned off
        // separately on the Dialog itself.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setOnCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOnConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
