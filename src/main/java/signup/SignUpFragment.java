/*
 * When the base form submits, submitForm reads the name and age fields found in onViewCreated and
 * takes the email from the base class. It checks the name, then the age against the host's bounds.
 * If both pass, it stores all three values on SignUpInfoActivity and opens the details page.
 */
package signup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.onboarding.SignUpInfoActivity;

import app.signup.SignUpBaseFragment;

/** The first sign-up page: name, email and age, checked before the details page opens. */
public class SignUpFragment extends SignUpBaseFragment {
    private EditText nameField;
    private EditText ageField;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameField = view.findViewById(R.id.etName);
        ageField = view.findViewById(R.id.etAge);
        setTermsAndPrivacy(view.findViewById(R.id.tvTerms));
    }

    @Override
    public void submitForm() {
        SignUpInfoActivity activity = (SignUpInfoActivity) requireActivity();
        String name = nameField.getText().toString().trim();
        String ageText = ageField.getText().toString().trim();
        // "25" gives 25. Empty text, letters or "1234" give -1; the empty check is needed because
        // isDigitsOnly("") is true, and the length limit also keeps parseInt from overflowing.
        int age = TextUtils.isDigitsOnly(ageText) && !ageText.isEmpty() && ageText.length() < 4 ? Integer.parseInt(ageText) : -1;
        // The name is checked first, so a submit shows at most one field error.
        if (name.isEmpty()) {
            nameField.setError(getString(R.string.tw_enter_name));
        } else if (age < activity.getMinAge() || age > activity.getMaxAge()) {
            ageField.setError(activity.getInvalidAgeMessage());
        } else {
            activity.setGoogleUserName(name);
            activity.setGoogleEmail(getEmailText());
            activity.setGoogleAge(age);
            activity.showDetailsFragment(true);
        }
    }
}
