package app.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** The app's entry to Glide, as Glide's annotation processor names it. */
public final class GlideApp {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
