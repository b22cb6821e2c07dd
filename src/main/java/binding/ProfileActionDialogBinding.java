/*
 * Looks up the block, report, title, description and cancel views of a profile action dialog
 * layout chosen by the caller.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.innovate.SingaporeSocial.R;

/** Binds fragment_upgrade_profile_action_dialog and its variants; a variant may lack the nullable views. */
public class ProfileActionDialogBinding {
    public final View root;
    public final LinearLayout blockOption;
    public final ImageView blockIcon;
    public final TextView titleText;
    @Nullable public final TextView descriptionText;
    public final LinearLayout reportOption;
    public final ImageView reportIcon;
    @Nullable public final Button cancelButton;

    public ProfileActionDialogBinding(LayoutInflater inflater, int layoutId, ViewGroup parent) {
        // With a non-null parent, LayoutInflater attaches the layout and returns the parent. root
        // is then the parent, and the lookups below search its whole subtree.
        root = inflater.inflate(layoutId, parent);
        blockOption = root.findViewById(R.id.blockOption);
        blockIcon = root.findViewById(R.id.blockIcon);
        titleText = root.findViewById(R.id.titleText);
        // findViewById gives null when the layout has no such id, which is why these two fields
        // are nullable.
        descriptionText = root.findViewById(R.id.descriptionText);
        reportOption = root.findViewById(R.id.reportOption);
        reportIcon = root.findViewById(R.id.reportIcon);
        cancelButton = root.findViewById(R.id.cancelButton);
    }
}
