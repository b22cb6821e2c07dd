/*
 * Shows a confirm prompt for deleting the account that the back key and outside taps can't close,
 * since newInstance turns cancelling off. OK and cancel both dismiss it. OK first calls the
 * confirm listener, and it passes null, not the clicked view. The listener is held only in a
 * field, so it must be set on the instance that is shown.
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
import com.mingle.twine.TwineApplication;

import databinding.DialogDeleteAccountBinding;

public class DeleteAccountDialog extends BaseDialogFragment implements View.OnClickListener {
    private View.OnClickListener confirmListener;
    private DialogDeleteAccountBinding binding;

    public static DeleteAccountDialog newInstance() {
        var dialog = new DeleteAccountDialog();
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        // The binding is kept so onViewCreated can wire the buttons. createContentView must
        // therefore run before onViewCreated.
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_delete_account, container, false);
        return binding.getRoot();
    }

    @Override
    public void onClick(View view) {
        // Any click other than the OK button skips the listener, but it still falls through to
        // dismiss.
        if (view.getId() == R.id.btn_ok) {
            if (confirmListener != null) {
                // The argument is always null, so a listener must not read the view it receives.
                confirmListener.onClick(null);
            }
        }
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When the fragment has no activity, the dialog is built on the application context with
        // the default theme instead of MediumDialogFragmentStyle.
        if (getActivity() != null) {
            return new Dialog(getActivity(), R.style.MediumDialogFragmentStyle);
        }
        return new Dialog(TwineApplication.getInstance());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both buttons route to onClick, which tells them apart by view id.
        binding.btnCancel.setOnClickListener(this);
        binding.btnOk.setOnClickListener(this);
    }

    public void setOnConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
