/*
 * Holds the maintenance dialog's views: an error message, start and end time texts, and primary
 * and secondary buttons, each found once by id in the constructor.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class DialogUnderMaintenanceBinding extends ViewDataBinding {
    public final TextView tvErrorMessage;
    /**
     * Plain TextViews; which time they show and in what format is set by the code that fills them.
     */
    public final TextView tvStartTime;
    public final TextView tvEndTime;
    public final Button btnPrimary;
    public final Button btnSecondary;

    public DialogUnderMaintenanceBinding(View root) {
        super(root);
        tvErrorMessage = root.findViewById(R.id.tvErrorMessage);
        tvStartTime = root.findViewById(R.id.tvStartTime);
        tvEndTime = root.findViewById(R.id.tvEndTime);
        btnPrimary = root.findViewById(R.id.btnPrimary);
        btnSecondary = root.findViewById(R.id.btnSecondary);
    }
}
