/*
 * Resolves a uri to a local path in up to three steps, each tried only when the earlier one gives
 * nothing. Read errors from the copy reach the caller as IOException.
 */
package app.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.ViewUtils;

/** The file behind a uri: a file uri's path, a media item's readable data path, else a copy in the cache. */
public class FileProviderHelper {

    public static String getPath(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // Returned as is, without checking that the file exists.
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // A missing row or an unreadable path falls through to the copy.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).canRead()) {
                return cursor.getString(0);
            }
        } catch (IllegalArgumentException noDataColumn) {
            // not a media provider: copied below
        }
        // An unknown type gives no extension, and the copy then has no suffix.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        // Each call writes a new file under cache/picked; nothing here removes older copies.
        File copy = new File(dir, ViewUtils.generateFileName() + (extension == null ? "" : "." + extension));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            // A provider that gives no stream ends the call with FileNotFoundException.
            if (in == null) throw new FileNotFoundException(uri.toString());
            byte[] buffer = new byte[8192];
            // Stops at the end of the stream, where read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return copy.getPath();
    }
}
