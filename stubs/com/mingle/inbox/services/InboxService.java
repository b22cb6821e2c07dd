// Stands in for the maker's inbox library (not served): the inbox's conversations, kept on this device.
package com.mingle.inbox.services;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.reactivex.Completable;

public class InboxService {
    private final Map<Long, String> reports = new HashMap<>();
    private final Set<Long> removed = new HashSet<>();

    /** Files a report on a conversation; the last report on one stands. */
    public Completable reportConversation(long inboxId, String type, String reason, String subReason, String freeText) {
        return Completable.fromAction(() -> reports.put(inboxId, type + "/" + reason + "/" + subReason + "/" + freeText));
    }

    /** Drops a conversation from this device's inbox. */
    public void removeInbox(long inboxId) {
        removed.add(inboxId);
    }
}
