package com.mingle.twine.models.eventbus;

/** Posted when the verification photo upload ended; error is null on success. */
public class UploadVerifyPhotoEvent {
    private final Throwable error;

    public UploadVerifyPhotoEvent(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
