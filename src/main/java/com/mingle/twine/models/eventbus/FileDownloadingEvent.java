/*
 * Pairs a media item with one download progress value; the fields are final, so each update is
 * posted as a new event.
 */
package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.UserMedia;

/** Download progress (percent) of a media file. */
public class FileDownloadingEvent {
    private final UserMedia media;
    private final int progress;

    public FileDownloadingEvent(UserMedia media, int progress) {
        this.media = media;
        this.progress = progress;
    }

    public UserMedia getMedia() {
        return media;
    }

    public int getProgress() {
        return progress;
    }
}
