// Stands in for the maker's inbox library (not served): the result of leaving a conversation.
package com.mingle.inbox.model.eventbus.net;

public class InboxLeaveConversationEvent extends InboxBaseEvent {
    private final int userId;
    private final int inboxUserId;
    private final int conversationId;

    public InboxLeaveConversationEvent(int userId, int inboxUserId, int conversationId) {
        this.userId = userId;
        this.inboxUserId = inboxUserId;
        this.conversationId = conversationId;
    }

    public int getUserId() {
        return userId;
    }

    public int getInboxUserId() {
        return inboxUserId;
    }

    public int getConversationId() {
        return conversationId;
    }
}
