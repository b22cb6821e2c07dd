/*
 * Fills the form from repository.getUserCopy(): the name and bio texts and, when labels are
 * enabled, one CheckBox per available label, checked if the user already has a label of that name.
 * Saving writes the texts into that user and calls updateUser. onUserResult then sends the checked
 * labels through updateLabels if they differ; a success from the last request closes the activity,
 * while a failure shows its message. The location row asks the host activity for a location, and a
 * finished FetchingLocationEvent redraws the row from AppConfig.
 */
package app.media;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.core.AppConfig;
import app.home.RxBaseFragment;
import app.util.DialogUtils;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.Label;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.FetchingLocationEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The edit-profile screen: what the profile shows others (display name, about me, labels) and the
 * location, saved through the user and label requests; its view models come from the injected
 * provider.
 */
public class MessagesState extends RxBaseFragment {
    public ViewModelProvider viewModelStore;

    /**
     * The user object edited by save and sent with updateUser; null leaves the form empty.
     */
    private User user;
    private EditText displayName;
    private EditText aboutMe;
    private ViewGroup labels;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        user = repository.getUserCopy();
        displayName = view.findViewById(R.id.etDisplayName);
        aboutMe = view.findViewById(R.id.etAboutMe);
        labels = view.findViewById(R.id.layoutLabels);
        TextView location = view.findViewById(R.id.tvLocation);
        // No user: the fields stay empty, and neither the save button nor the location row gets a
        // click listener.
        if (user == null) return view;
        displayName.setText(user.getDisplayName());
        aboutMe.setText(user.getBio());
        if (user.getLabelSetting() != null && user.getLabelSetting().isLabelsEnabled()) {
            for (Label label : user.getLabelSetting().getAvailableLabels()) {
                CheckBox box = new CheckBox(inflater.getContext());
                box.setText(label.getName());
                // Labels are matched by name, so two labels sharing a name are checked together.
                box.setChecked(savedLabels().contains(label.getName()));
                labels.addView(box);
            }
        }
        showLocation(location);
        // The host activity is cast to BaseActivity and asked to request a location.
        location.setOnClickListener(v -> runWithActivity(activity -> ((BaseActivity) activity).requestLocation(true)));
        view.findViewById(R.id.btnSave).setOnClickListener(v -> save());
        return view;
    }

    private void showLocation(TextView location) {
        String place = AppConfig.getInstance().getLocation(location.getContext().getApplicationContext());
        // An empty or missing place shows the unknown-location text.
        location.setText(TextUtils.isEmpty(place) ? getString(R.string.tw_setting_unknown_location) : place);
    }

    /** A place picked from the location row, or a new fix, shows there once it is saved. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchingLocationEvent event) {
        // Only a finished fetch redraws the row, and only while the view exists.
        if (!event.isFetching() && getView() != null) showLocation(getView().findViewById(R.id.tvLocation));
    }

    /** True when a field differs from the profile as last saved. */
    public boolean hasUnsavedChanges() {
        // A null name or bio counts as empty, e.g. a null bio and an empty field are not a change.
        return user != null && (!TextUtils.equals(displayName.getText(), nonNull(user.getDisplayName()))
                || !TextUtils.equals(aboutMe.getText(), nonNull(user.getBio())) || labelsChanged());
    }

    private void save() {
        // Only the two texts are written here; labels follow in onUserResult.
        user.setDisplayName(displayName.getText().toString());
        user.setBio(aboutMe.getText().toString());
        updateUser(user);
    }

    private boolean labelsChanged() {
        // With no checkboxes labels never count as changed; sets ignore order, so saved {A, B} and
        // checked B, A match.
        return labels.getChildCount() > 0 && !savedLabels().equals(new HashSet<>(chosenLabels()));
    }

    private Set<String> savedLabels() {
        Set<String> names = new HashSet<>();
        if (user.getLabels() != null) {
            for (Label label : user.getLabels()) names.add(label.getName());
        }
        return names;
    }

    private ArrayList<String> chosenLabels() {
        ArrayList<String> chosen = new ArrayList<>();
        for (int i = 0; i < labels.getChildCount(); i++) {
            CheckBox box = (CheckBox) labels.getChildAt(i);
            if (box.isChecked()) chosen.add(box.getText().toString());
        }
        return chosen;
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    private void finishOrShow(boolean success, String message) {
        // Success closes the whole activity; failure keeps the screen and shows the message.
        if (success) runWithActivity(activity -> activity.finish());
        else DialogUtils.showMessage(getContext(), message, null);
    }

    @Override
    protected void onUserResult(boolean success, String message) {
        // The labels are sent once the user is saved, and the screen closes when both are saved.
        if (success && labelsChanged()) updateLabels(chosenLabels());
        else finishOrShow(success, message);
    }

    @Override
    protected void onListResult(boolean success, String message) {
        // Either way the save ends here; no further request follows.
        finishOrShow(success, message);
    }

    /**
     * Action and setting results change nothing on this screen.
     */
    @Override
    protected void onActionResult(boolean success, String message) {
    }

    @Override
    protected void onSettingResult(boolean success, String message) {
    }
}
