/*
 * A mutable holder of four flags: three numbered steps and whether the video tutorial was shown.
 * The constructor seeds them, the setters change them one at a time, and clear() resets them all
 * together.
 */
package com.mingle.twine.models;

/** What the user has already been through in this run of the app; kept in memory only. */
public class TwineSession {
    private boolean stepOneDone;
    private boolean stepTwoDone;
    private boolean stepThreeDone;
    private boolean videoTutorialShown;

    /**
     * The arguments follow field order. Passing four false values gives the same state as calling
     * clear() on an existing instance.
     */
    public TwineSession(boolean stepOneDone, boolean stepTwoDone, boolean stepThreeDone, boolean videoTutorialShown) {
        this.stepOneDone = stepOneDone;
        this.stepTwoDone = stepTwoDone;
        this.stepThreeDone = stepThreeDone;
        this.videoTutorialShown = videoTutorialShown;
    }

    /**
     * The chained assignment evaluates right to left, and each of the four fields ends up false.
     */
    public void clear() {
        stepOneDone = stepTwoDone = stepThreeDone = videoTutorialShown = false;
    }

    public boolean isStepOneDone() { return stepOneDone; }
    public void setStepOneDone(boolean stepOneDone) { this.stepOneDone = stepOneDone; }
    public boolean isStepTwoDone() { return stepTwoDone; }
    public void setStepTwoDone(boolean stepTwoDone) { this.stepTwoDone = stepTwoDone; }
    public boolean isStepThreeDone() { return stepThreeDone; }
    public void setStepThreeDone(boolean stepThreeDone) { this.stepThreeDone = stepThreeDone; }
    public boolean isVideoTutorialShown() { return videoTutorialShown; }
    public void setVideoTutorialShown(boolean videoTutorialShown) { this.videoTutorialShown = videoTutorialShown; }
}
