// Stands in for the maker's inbox library (not served): a realtime "message created" event.
package com.mingle.inbox.model.eventbus.pusher;

import com.google.gson.annotations.SerializedName;

public class InboxMessageCreatedEvent {
    @SerializedName("conversation_id")
    private int conversationId;

    public InboxMessageCreatedEvent(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getConversationId() {
        return conversationId;
    }
}
