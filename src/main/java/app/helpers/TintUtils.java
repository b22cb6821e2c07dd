package app.helpers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Utility class for tinting drawables and views
 */
public class TintUtils {

    /**
     * Tint an ImageView with a specific color
     * @param imageView The ImageView to tint
     * @param drawableResId The drawable resource ID
     * @param color The color value to tint with
     * @param applyTint Whether to apply the tint
     */
    public static void setTintedImage(ImageView imageView, int drawableResId, int color, boolean applyTint) {
        // A null drawable leaves the ImageView unchanged.
        Drawable drawable = ContextCompat.getDrawable(imageView.getContext(), drawableResId);
        if (drawable != null) {
            if (applyTint) {
                Drawable tintedDrawable = DrawableCompat.wrap(drawable.mutate());
                // SRC_IN keeps the drawable's alpha shape and replaces its colours with the tint.
                DrawableCompat.setTintMode(tintedDrawable, PorterDuff.Mode.SRC_IN);
                DrawableCompat.setTint(tintedDrawable, color);
                imageView.setImageDrawable(tintedDrawable);
                // A tag is set only if none exists. An existing tag is never overwritten, so the
                // first tint marker stays.
                if (imageView.getTag() == null) {
                    imageView.setTag("tintSrcColor#" + color);
                }
            } else {
                imageView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Tint an ImageView with a color resource
     * @param imageView The ImageView to tint
     * @param drawableResId The drawable resource ID
     * @param colorResId The color resource ID to tint with
     * @param applyTint Whether to apply the tint
     */
    public static void setThemeTintedImage(ImageView imageView, int drawableResId, int colorResId, boolean applyTint) {
        Drawable drawable = ContextCompat.getDrawable(imageView.getContext(), drawableResId);
        if (drawable != null) {
            if (applyTint) {
                Drawable tintedDrawable = DrawableCompat.wrap(drawable.mutate());
                DrawableCompat.setTintMode(tintedDrawable, PorterDuff.Mode.SRC_IN);
                DrawableCompat.setTint(tintedDrawable, ContextCompat.getColor(imageView.getContext(), colorResId));
                imageView.setImageDrawable(tintedDrawable);
                if (imageView.getTag() == null) {
                    imageView.setTag("tintSrcTheme#" + colorResId);
                }
            } else {
                imageView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Set a tinted background for a view
     * @param view The view to set background on
     * @param drawableResId The drawable resource ID
     * @param colorResId The color resource ID to tint with
     */
    public static void setThemeTintedBackground(View view, int drawableResId, int colorResId) {
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), drawableResId);
        if (drawable != null) {
            // The filter goes on the drawable itself, not through a DrawableCompat copy as in the
            // image methods.
            drawable.mutate().setColorFilter(ContextCompat.getColor(view.getContext(), colorResId), PorterDuff.Mode.SRC_IN);
            view.setBackground(drawable);
            if (view.getTag() == null) {
                view.setTag("tintBackgroundTheme#" + colorResId);
            }
        }
    }

    /**
     * Resolve a theme attribute color
     * @param context The context
     * @param attr The theme attribute to resolve
     * @return The resolved data, or 0 on failure
     */
    public static int resolveThemeAttribute(Context context, int attr) {
        try {
            TypedValue typedValue = new TypedValue();
            // If the attribute does not resolve, data keeps the new TypedValue's default of 0. A
            // failure also returns 0, which is the same as a fully transparent colour.
            context.getTheme().resolveAttribute(attr, typedValue, true);
            return typedValue.data;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Get a tinted drawable for external use
     * @param context The context
     * @param drawableResId The drawable resource ID
     * @param colorResId The color resource ID to tint with
     * @param applyTint Whether to apply the tint
     * @return The tinted drawable, or the original drawable if not tinted
     */
    public static Drawable getTintedDrawable(Context context, int drawableResId, int colorResId, boolean applyTint) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        // A null drawable is returned as null. If applyTint is false, the untinted drawable is
        // returned.
        if (drawable != null && applyTint) {
            Drawable tintedDrawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTintMode(tintedDrawable, PorterDuff.Mode.SRC_IN);
            DrawableCompat.setTint(tintedDrawable, ContextCompat.getColor(context, colorResId));
            return tintedDrawable;
        }
        return drawable;
    }

    /**
     * Get a tinted drawable for external use
     * @param context The context
     * @param drawableResId The drawable resource ID
     * @param colorResId The color resource ID to tint with
     * @return The tinted drawable
     */
    public static Drawable getThemeTintedDrawable(Context context, int drawableResId, int colorResId) {
        return getTintedDrawable(context, drawableResId, colorResId, true);
    }

    /**
     * Set image color filter for an ImageView
     * @param imageView The ImageView to apply color filter
     * @param color The color to apply
     */
    public static void setImageColorFilter(ImageView imageView, int color) {
        imageView.setColorFilter(color);
    }
}
