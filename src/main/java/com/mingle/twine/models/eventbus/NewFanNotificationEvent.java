package com.mingle.twine.models.eventbus;

/** A "new fan" push, shown as an in-app banner; notificationId is its stored notification. */
public class NewFanNotificationEvent {
    private final String message;
    private final long notificationId;

    public NewFanNotificationEvent(String message, long notificationId) {
        this.message = message;
        this.notificationId = notificationId;
    }

    public String getMessage() {
        return message;
    }

    public long getNotificationId() {
        return notificationId;
    }
}
