package placesearch;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.mylocation.InputLocationActivity;
import com.mingle.twine.activities.mylocation.PlaceSearchActivity;
import com.mingle.twine.models.User;

import session.SessionManager;

/**
 * Asks the user to turn location on and opens the location settings; a signed-in user may enter a
 * place instead, which the host activity gets back under REQUEST_PLACE (extra "place").
 */
public class LocationPromptFragment extends DialogFragment {
    public static final int REQUEST_PLACE = 3003;

    public static LocationPromptFragment newInstance(boolean permissionDenied, boolean cancelable, boolean fromFragment) {
        LocationPromptFragment fragment = new LocationPromptFragment();
        Bundle args = new Bundle();
        args.putBoolean("permission_denied", permissionDenied);
        args.putBoolean("from_fragment", fromFragment);
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(R.string.tw_setting_unknown_location)
                .setPositiveButton(R.string.tw_ok, (d, w) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            // Without the permission any place may be entered; with location merely off, the search stays in the user's country.
            Intent search = requireArguments().getBoolean("permission_denied")
                    ? new Intent(requireContext(), InputLocationActivity.class)
                    : PlaceSearchActivity.newIntent(requireContext(), user.getCountry_code());
            builder.setNeutralButton(R.string.tw_enter_location, (d, w) -> requireActivity().startActivityForResult(search, REQUEST_PLACE));
        }
        return builder.create();
    }
}
