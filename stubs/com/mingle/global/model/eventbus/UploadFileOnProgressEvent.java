// Stands in for the maker's global library (not served): the state of a file upload.
package com.mingle.global.model.eventbus;

public class UploadFileOnProgressEvent {
    private final boolean started;
    private final boolean failed;
    private final boolean finished;
    /** Percent, 0 to 100. */
    private final int progress;

    public UploadFileOnProgressEvent(boolean started, boolean failed, boolean finished, int progress) {
        this.started = started;
        this.failed = failed;
        this.finished = finished;
        this.progress = progress;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getProgress() {
        return progress;
    }
}
