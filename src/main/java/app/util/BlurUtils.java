package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/** Blurs a drawable by scaling it down and back up with filtering, and sets it as a view's background. */
public class BlurUtils {

    public static void applyBlur(Context context, View view, int drawableId) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableId);
        if (source == null) return;
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 8), Math.max(1, source.getHeight() / 8), true);
        view.setBackground(new BitmapDrawable(context.getResources(),
                Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true)));
    }
}
