/*
 * Holds the views of a meet card's profile sheet, looked up by id in a view that is already
 * inflated. bind() wraps such a view without inflating anything.
 */
package bindings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class MeetCardSheetBinding extends ViewDataBinding {
    /**
     * These are the scroll container, the expand handle and the header row: name with age, more
     * and close buttons, and location.
     */
    public final NestedScrollView scrollProfile;
    public final View viewExpand;
    public final TextView tvNameAge;
    public final ImageView btnMore;
    public final ImageView btnClose;
    public final TextView tvLocation;
    /**
     * The sections About, Occupation, Education, Traits, Languages and Hobbies each have an icon,
     * a title and a text view, in that order.
     */
    public final ImageView ivAbout;
    public final TextView tvAboutTitle;
    public final TextView tvAbout;
    public final ImageView ivOccupation;
    public final TextView tvOccupationTitle;
    public final TextView tvOccupation;
    public final ImageView ivEducation;
    public final TextView tvEducationTitle;
    public final TextView tvEducation;
    public final ImageView ivTraits;
    public final TextView tvTraitsTitle;
    public final TextView tvTraits;
    public final ImageView ivLanguages;
    public final TextView tvLanguagesTitle;
    public final TextView tvLanguages;
    public final ImageView ivHobbies;
    public final TextView tvHobbiesTitle;
    public final TextView tvHobbies;
    /**
     * The Labels section has an icon and a title but a LinearLayout instead of a text view, to
     * hold separate label views.
     */
    public final ImageView ivLabels;
    public final TextView tvLabelsTitle;
    public final LinearLayout layoutLabels;

    public MeetCardSheetBinding(View root) {
        super(root);
        // Each lookup returns null when the given view lacks that id, so the view must come from
        // the sheet layout.
        scrollProfile = root.findViewById(R.id.scrollProfile);
        viewExpand = root.findViewById(R.id.viewExpand);
        tvNameAge = root.findViewById(R.id.tvNameAge);
        btnMore = root.findViewById(R.id.btnMore);
        btnClose = root.findViewById(R.id.btnClose);
        tvLocation = root.findViewById(R.id.tvLocation);
        ivAbout = root.findViewById(R.id.ivAbout);
        tvAboutTitle = root.findViewById(R.id.tvAboutTitle);
        tvAbout = root.findViewById(R.id.tvAbout);
        ivOccupation = root.findViewById(R.id.ivOccupation);
        tvOccupationTitle = root.findViewById(R.id.tvOccupationTitle);
        tvOccupation = root.findViewById(R.id.tvOccupation);
        ivEducation = root.findViewById(R.id.ivEducation);
        tvEducationTitle = root.findViewById(R.id.tvEducationTitle);
        tvEducation = root.findViewById(R.id.tvEducation);
        ivTraits = root.findViewById(R.id.ivTraits);
        tvTraitsTitle = root.findViewById(R.id.tvTraitsTitle);
        tvTraits = root.findViewById(R.id.tvTraits);
        ivLanguages = root.findViewById(R.id.ivLanguages);
        tvLanguagesTitle = root.findViewById(R.id.tvLanguagesTitle);
        tvLanguages = root.findViewById(R.id.tvLanguages);
        ivHobbies = root.findViewById(R.id.ivHobbies);
        tvHobbiesTitle = root.findViewById(R.id.tvHobbiesTitle);
        tvHobbies = root.findViewById(R.id.tvHobbies);
        ivLabels = root.findViewById(R.id.ivLabels);
        tvLabelsTitle = root.findViewById(R.id.tvLabelsTitle);
        layoutLabels = root.findViewById(R.id.layoutLabels);
    }

    /**
     * The view must already contain the sheet; this only wraps it.
     */
    public static MeetCardSheetBinding bind(View view) {
        return new MeetCardSheetBinding(view);
    }
}
