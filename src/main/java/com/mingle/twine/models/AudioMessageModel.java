package com.mingle.twine.models;

import java.io.File;

/** An audio chat message as the audio player sees it: its source and its playback progress. */
public class AudioMessageModel {
    private final long id;
    private final String url;
    private final File file;
    private float progress;
    private int state;

    public AudioMessageModel(long id, String url, File file) {
        this.id = id;
        this.url = url;
        this.file = file;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /** The local copy, played instead of the url when set. */
    public File getFile() {
        return file;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
