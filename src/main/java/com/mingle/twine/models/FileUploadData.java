/*
 * A Room row for one queued upload: the file's path and a media-type string, keyed by an id that
 * Room assigns.
 */
package com.mingle.twine.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A local file waiting to be uploaded; a row of file_uploads. */
@Entity(tableName = "file_uploads")
public class FileUploadData {
    /**
     * While the id is still 0, autoGenerate makes Room pick a fresh id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String filePath;
    private String mediaType;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getMediaType() { return mediaType; }
    public void setMediaType(String mediaType) { this.mediaType = mediaType; }
}
