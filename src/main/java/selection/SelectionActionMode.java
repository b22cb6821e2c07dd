package selection;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.innovate.SingaporeSocial.R;

/**
 * A bar with a Done button shown over a list while the user selects from it. However it ends (Done,
 * finish or cancel), the done listener hears it once.
 */
public class SelectionActionMode {
    private final View anchor;
    private final PopupWindow popup;
    private boolean started;

    public SelectionActionMode(AppCompatActivity activity, View anchor, View.OnClickListener onDone) {
        this.anchor = anchor;
        Button done = new Button(activity);
        done.setText(R.string.tw_done);
        popup = new PopupWindow(done, anchor.getWidth(), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        done.setOnClickListener(v -> finish());
        popup.setOnDismissListener(() -> {
            started = false;
            onDone.onClick(anchor);
        });
    }

    public void start() {
        started = true;
        popup.showAsDropDown(anchor, 0, 0, Gravity.TOP);
    }

    public boolean isStarted() {
        return started;
    }

    /** Ends the selection as the user did. */
    public void finish() {
        popup.dismiss();
    }

    /** Ends the selection from outside, e.g. when the screen leaves selection. */
    public void cancel() {
        popup.dismiss();
    }
}
