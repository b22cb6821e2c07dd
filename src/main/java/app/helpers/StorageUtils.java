package app.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Storage path resolution for app-specific files
 */
public class StorageUtils {

    /**
     * Get the appropriate storage directory for the app
     * Tries external storage first, falls back to internal
     */
    public static File getStorageDir(Context context) {
        // Only a writable mount (MEDIA_MOUNTED) counts here. getExternalFilesDir can still return
        // null, so internal storage is the fallback.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalDir = context.getExternalFilesDir(null);
            return externalDir != null ? externalDir : context.getFilesDir();
        } else {
            return context.getFilesDir();
        }
    }

    /**
     * Get the app-specific storage path for files
     * Tries external storage first, falls back to internal
     */
    public static String getStoragePath(Context context) {
        // This applies the same rule as getStorageDir, so both methods always pick the same
        // directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalDir = context.getExternalFilesDir(null);
            if (externalDir != null) {
                return externalDir.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Check if external storage is mounted, either writable or read-only
     */
    public static boolean isExternalStorageAvailable() {
        // A read-only mount counts as available here, unlike in the two getters above.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
               Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
