package placesearch;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.innovate.SingaporeSocial.R;

/** Asks the user to turn location on and opens the location settings. */
public class LocationPromptFragment extends DialogFragment {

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
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.tw_setting_unknown_location)
                .setPositiveButton(R.string.tw_ok, (d, w) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .create();
    }
}
