package com.mingle.twine.models.eventbus;

import android.view.MotionEvent;

/** Posted when the press on the "say hi" button ends (up or cancel). */
public class SayHiUpEvent {
    private final MotionEvent motionEvent;

    public SayHiUpEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }
}
