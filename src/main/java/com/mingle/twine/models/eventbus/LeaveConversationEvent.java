package com.mingle.twine.models.eventbus;

/** Result of leaving an inbox conversation: status "leave_conversation_success" or "_failed". */
public class LeaveConversationEvent {
    private String status;
    private int conversationId;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }
}
