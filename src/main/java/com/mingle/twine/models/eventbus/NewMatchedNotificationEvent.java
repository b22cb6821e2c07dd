/*
 * Carries one match notification to its subscribers through getters; every field is final and set
 * once by the constructor, so the event is a fixed snapshot.
 */
package com.mingle.twine.models.eventbus;

/** A "new match" push between a user and another user, with both users' inbox ids. */
public class NewMatchedNotificationEvent {
    private final int userId;
    private final int otherUserId;
    /**
     * Inbox ids are kept apart from the user ids: inboxUserId goes with userId, and
     * otherInboxUserId goes with otherUserId.
     */
    private final int inboxUserId;
    private final int otherInboxUserId;
    private final String photoUrl;
    private final String message;
    private final long notificationId;

    /**
     * Argument order matters here, because the first four arguments are all ints and swapping any
     * two still compiles.
     */
    public NewMatchedNotificationEvent(int userId, int otherUserId, int inboxUserId, int otherInboxUserId,
                                       String photoUrl, String message, long notificationId) {
        this.userId = userId;
        this.otherUserId = otherUserId;
        this.inboxUserId = inboxUserId;
        this.otherInboxUserId = otherInboxUserId;
        this.photoUrl = photoUrl;
        this.message = message;
        this.notificationId = notificationId;
    }

    public int getUserId() {
        return userId;
    }

    public int getOtherUserId() {
        return otherUserId;
    }

    public int getInboxUserId() {
        return inboxUserId;
    }

    public int getOtherInboxUserId() {
        return otherInboxUserId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getMessage() {
        return message;
    }

    public long getNotificationId() {
        return notificationId;
    }
}
