package app.helpers;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileHelper {

    /** The MIME type of the file's extension, or null when it is unknown. */
    public static String getMimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
