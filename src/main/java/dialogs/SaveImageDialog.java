/*
 * Asks whether to save a given bitmap. On OK it inserts the bitmap into the device's picture store
 * and shows a toast saying whether that worked.
 */
package dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.innovate.SingaporeSocial.R;

/** Offers to save the image to the device's pictures. */
public class SaveImageDialog extends AlertDialog {

    /**
     * The bitmap is held by the click handler until the dialog is gone.
     */
    public SaveImageDialog(Context context, Bitmap bitmap) {
        super(context);
        setMessage(context.getString(R.string.tw_save_image_question));
        // The empty handler is enough for Cancel to show a button that only closes the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, which) -> { });
        setButton(BUTTON_POSITIVE, context.getString(R.string.tw_ok), (d, which) -> {
            // Runs on the main thread during the click; insertImage returns null when the insert
            // fails, which picks the failure toast, and the null title and description leave those
            // fields unset.
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
            Toast.makeText(context, uri != null ? R.string.tw_save_image_done : R.string.tw_save_image_failed,
                    Toast.LENGTH_SHORT).show();
        });
    }
}
