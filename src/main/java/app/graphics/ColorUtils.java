package app.graphics;

public class ColorUtils {

    /** The color with its alpha set to the given fraction (0 to 1). */
    public static int applyAlpha(int color, float alpha) {
        return (color & 0x00FFFFFF) | (Math.round(alpha * 255) << 24);
    }

    public static int withAlpha(int color, float alpha) {
        return applyAlpha(color, alpha);
    }
}
