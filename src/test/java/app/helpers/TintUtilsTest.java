package app.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TintUtilsTest {

    @Test
    public void themeTintedDrawableIsPaintedInTheColour() {
        Context context = RuntimeEnvironment.getApplication();
        Drawable drawable = TintUtils.getThemeTintedDrawable(context, android.R.drawable.btn_star_big_on, android.R.color.holo_red_dark);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        int centre = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertEquals(context.getColor(android.R.color.holo_red_dark) & 0xFFFFFF, centre & 0xFFFFFF);
    }
}
