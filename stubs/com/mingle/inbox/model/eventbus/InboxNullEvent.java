// Stands in for the maker's inbox library (not served): posted when the inbox met a missing value.
package com.mingle.inbox.model.eventbus;

public class InboxNullEvent {
    private final String message;

    public InboxNullEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
