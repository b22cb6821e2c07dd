/*
 * Hands the fields of one received hi to subscribers as a fixed snapshot: all five are final and
 * set by the constructor.
 */
package com.mingle.twine.models.eventbus;

/** A "hi" push from senderId, with both users' photos; notificationId is its stored notification. */
public class ReceivedHiEvent {
    private final int senderId;
    private final String message;
    private final String photoUrl;
    private final String otherPhotoUrl;
    /**
     * A long, like the notification ids of the other push events.
     */
    private final long notificationId;

    /**
     * Both photo arguments are Strings that sit next to message, so swapping them compiles
     * silently; photoUrl comes before otherPhotoUrl.
     */
    public ReceivedHiEvent(int senderId, String message, String photoUrl, String otherPhotoUrl, long notificationId) {
        this.senderId = senderId;
        this.message = message;
        this.photoUrl = photoUrl;
        this.otherPhotoUrl = otherPhotoUrl;
        this.notificationId = notificationId;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getOtherPhotoUrl() {
        return otherPhotoUrl;
    }

    public long getNotificationId() {
        return notificationId;
    }
}
