package utils;

import android.net.Uri;

import java.util.Locale;

/** Media helpers for message text. */
public class MediaUtils {

    /** The text as a Uri when it is a web link to a video file, else null. */
    public static Uri parseVideoUrl(String text) {
        if (text == null || !text.trim().matches("(?i)https?://\\S+")) {
            return null;
        }
        Uri uri = Uri.parse(text.trim());
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.US);
        return path.matches(".*\\.(mp4|mov|webm|m4v|3gp|m3u8)$") ? uri : null;
    }
}
