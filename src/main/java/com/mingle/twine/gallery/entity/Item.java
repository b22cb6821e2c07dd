package com.mingle.twine.gallery.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** One photo or video of the device's media store. */
public class Item {
    public static final String[] PROJECTION = {MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_MODIFIED};

    private final long id;
    private final String mimeType;
    private final long version;

    public Item(long id, String mimeType, long version) {
        this.id = id;
        this.mimeType = mimeType;
        this.version = version;
    }

    /** The item at the cursor's position; the cursor holds PROJECTION's columns. */
    public static Item fromCursor(Cursor cursor) {
        return new Item(cursor.getLong(0), cursor.getString(1), cursor.getLong(2));
    }

    public long getId() {
        return id;
    }

    /** Changes when the file does (its modification time). */
    public long getVersion() {
        return version;
    }

    public boolean isImage() {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    /** The item in the media store's files table. */
    public Uri getUri() {
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
    }

    /** The item in the images or videos table, which viewers and players read. */
    public Uri getContentUri() {
        Uri base = isImage() ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
        return ContentUris.withAppendedId(base, id);
    }
}
