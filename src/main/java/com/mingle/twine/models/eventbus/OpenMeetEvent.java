package com.mingle.twine.models.eventbus;

/** Asks the main screen to show the Meet tab. */
public class OpenMeetEvent {
}
