package com.mingle.twine.gallery.entity;

import android.content.Context;
import android.database.Cursor;

import com.innovate.SingaporeSocial.R;

/** A folder (bucket) of the device's media, or all media. A row of MediaLoader's album cursor. */
public class Album {
    public static final String ALBUM_ID_ALL = "-1";
    public static final String[] COLUMNS = {"bucket_id", "bucket_display_name", "count"};

    private final String id;
    private final String displayName;
    private final int count;

    public Album(String id, String displayName, int count) {
        this.id = id;
        this.displayName = displayName;
        this.count = count;
    }

    /** The album at the cursor's position; the cursor holds COLUMNS. */
    public static Album fromCursor(Cursor cursor) {
        return new Album(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public boolean isAll() {
        return ALBUM_ID_ALL.equals(id);
    }

    public String getDisplayName(Context context) {
        return isAll() ? context.getString(R.string.tw_gallery_all_media) : displayName;
    }
}
