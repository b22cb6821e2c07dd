package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** The screens' entry to Glide: requests tied to the fragment's or activity's lifecycle. */
public final class ImageLoader {

    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }

    public static RequestManager with(FragmentActivity activity) {
        return Glide.with(activity);
    }
}
