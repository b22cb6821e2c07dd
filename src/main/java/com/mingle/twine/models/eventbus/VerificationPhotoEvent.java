package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.response.VerificationResult;

/** Posted when the verification photo was reviewed, with the result and a message to show. */
public class VerificationPhotoEvent {
    private final VerificationResult result;
    private final String message;

    public VerificationPhotoEvent(VerificationResult result, String message) {
        this.result = result;
        this.message = message;
    }

    public VerificationResult getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
