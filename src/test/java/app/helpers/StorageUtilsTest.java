/*
 * Checks that the storage helpers use the app's external files directory while external storage is
 * mounted writable, and the internal files path once it is read-only.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void usesExternalStorageOnlyWhenWritable() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(context.getExternalFilesDir(null), StorageUtils.getStorageDir(context));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // getStoragePath is compared as an absolute path string, not as a File.
        assertEquals(context.getFilesDir().getAbsolutePath(), StorageUtils.getStoragePath(context));
    }
}
