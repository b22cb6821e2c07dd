package com.mingle.twine.models.eventbus;

/** Posted after a photo or video upload; the media grid is rebuilt. */
public class ResetAfterAddMediaEvent {
}
