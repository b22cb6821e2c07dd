/*
 * A dialog with one message and an OK button. OK calls the listener set through
 * setOnUploadClickListener, passing null as the clicked view.
 */
package upload;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.innovate.SingaporeSocial.R;

/** Asks the user to upload media; the upload button goes to the screen's listener. */
public class UploadPromptFragment extends DialogFragment {
    private View.OnClickListener onUploadClickListener;

    /**
     * The listener is held only in this instance's field. A dialog re-created by the system has
     * none until it is set again, so OK then does nothing.
     */
    public void setOnUploadClickListener(View.OnClickListener listener) {
        onUploadClickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.tw_video_upload_tutorial)
                .setPositiveButton(R.string.tw_ok, (d, w) -> {
                    if (onUploadClickListener != null) {
                        // The listener receives null rather than a view, so it must not use its
                        // argument.
                        onUploadClickListener.onClick(null);
                    }
                })
                .create();
    }
}
