/*
 * All sign-up state lives on the SignUpInfoActivity host; this page only reads it and forwards
 * clicks to it. Gender radio buttons are built at runtime, one per host gender, and the one equal
 * to the selected gender is checked. The looking-for row shows the current choice and opens a
 * SelectionFragment in the host's content area on the back stack. Next defers to the host.
 */
package signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.onboarding.SignUpInfoActivity;

import fragments.SelectionFragment;

/** The second sign-up page: gender and looking-for, then Next (location, registration). */
public class SignUpDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast makes SignUpInfoActivity the only host that works; any other activity throws
        // ClassCastException.
        SignUpInfoActivity activity = (SignUpInfoActivity) requireActivity();
        RadioGroup genders = view.findViewById(R.id.rgGender);
        for (int i = 0; i < activity.getGenders().size(); i++) {
            RadioButton button = new RadioButton(activity);
            // Each button needs a unique id for the RadioGroup to keep a single one checked.
            button.setId(View.generateViewId());
            button.setText(activity.getGenders().get(i));
            genders.addView(button);
            button.setChecked(activity.getGenders().get(i).equals(activity.getSelectedGender()));
            int index = i;
            // Each listener keeps its own loop index, so the host receives the gender's position
            // in getGenders().
            button.setOnClickListener(v -> activity.selectGender(index));
            // A preset gender disables every button but still shows which one is checked.
            button.setEnabled(!activity.isGenderPreset());
        }
        TextView lookingFor = view.findViewById(R.id.tvLookingFor);
        lookingFor.setText(getString(R.string.tw_looking_for, activity.getSelectedLookingFor()));
        // Replace destroys this view, and popping the back stack rebuilds it through
        // onViewCreated, which reads the selection again for the label.
        lookingFor.setOnClickListener(v -> getParentFragmentManager().beginTransaction()
                .replace(R.id.layoutContent, SelectionFragment.newInstance(activity.getLookingForOptions(), activity.getLookingForSelection()))
                .addToBackStack(SignUpInfoActivity.class.getName()).commit());
        view.findViewById(R.id.btnNext).setOnClickListener(v -> activity.onNextClicked());
    }
}
