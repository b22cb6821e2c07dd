/*
 * Checks that TintUtils colours what it returns or sets without changing the icon as other code
 * loads it. It does this by drawing a stock framework icon and reading its centre pixel, comparing
 * a plain drawing taken first with drawings made after tinting.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the pixel comparisons in
 * these tests rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TintUtilsTest {

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap and returns the middle
     * pixel with the alpha byte masked off, so an opaque 0xAARRGGBB colour compares as 0x00RRGGBB
     * against a resource colour masked the same way. A drawable without a positive intrinsic size
     * makes createBitmap throw.
     */
    private static int centre(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    /** Two tints of one icon, as the profile sheet's pressed and normal states, keep their own colours and leave the icon untinted. */
    @Test
    public void eachTintedDrawableKeepsItsColourAndTheIconStaysUntinted() {
        Context context = RuntimeEnvironment.getApplication();
        int plain = centre(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
        Drawable pressed = TintUtils.getThemeTintedDrawable(context, android.R.drawable.btn_star_big_on, android.R.color.holo_red_dark);
        Drawable normal = TintUtils.getThemeTintedDrawable(context, android.R.drawable.btn_star_big_on, android.R.color.holo_blue_dark);
        assertEquals(context.getColor(android.R.color.holo_red_dark) & 0xFFFFFF, centre(pressed));
        assertEquals(context.getColor(android.R.color.holo_blue_dark) & 0xFFFFFF, centre(normal));
        // A freshly loaded copy still draws as before, so neither tint reached the state that
        // drawables from the same resource share.
        assertEquals(plain, centre(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on)));
    }

    @Test
    public void aTintedBackgroundLeavesTheIconOfOtherViewsUntinted() {
        Context context = RuntimeEnvironment.getApplication();
        Drawable icon = ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on);
        int plain = centre(icon);
        TintUtils.setThemeTintedBackground(new View(context), android.R.drawable.btn_star_big_on, android.R.color.holo_red_dark);
        assertEquals(plain, centre(icon));
    }
}
