// Stands in for the maker's inbox library (not served): the inbox's conversations, kept on this device.
package com.mingle.inbox.services;

import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxUser;
import com.mingle.inbox.model.eventbus.InboxUnreadMessagesCountChangedEvent;
import com.mingle.inbox.model.eventbus.net.InboxLeaveConversationEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import io.reactivex.Completable;

public class InboxService {
    private final Map<Long, String> reports = new HashMap<>();
    private final Set<Long> removed = new HashSet<>();
    private final Map<Integer, InboxConversation> conversations = new LinkedHashMap<>();
    private final Set<Integer> blockedInboxUsers = new HashSet<>();
    private int inboxUserId;

    /** Files a report on a conversation; the last report on one stands. */
    public Completable reportConversation(long inboxId, String type, String reason, String subReason, String freeText) {
        return Completable.fromAction(() -> reports.put(inboxId, type + "/" + reason + "/" + subReason + "/" + freeText));
    }

    /** Drops a conversation from this device's inbox. */
    public void removeInbox(long inboxId) {
        removed.add(inboxId);
    }

    /** Signs this device's inbox in as the given inbox user. */
    public void connect(int inboxUserId, String username, String authToken, String language) {
        this.inboxUserId = inboxUserId;
    }

    public boolean isConnected() {
        return inboxUserId != 0;
    }

    /** Conversations waiting for a reply. */
    public int getPendingCount() {
        int count = 0;
        for (InboxConversation conversation : conversations.values()) {
            if (isWaitingForReply(conversation)) {
                count++;
            }
        }
        return count;
    }

    /** Whether the last message came from the other user. */
    public boolean isWaitingForReply(InboxConversation conversation) {
        java.util.List<InboxMessage> messages = conversation.getMessages();
        InboxMessage last = messages == null || messages.isEmpty() ? null : messages.get(messages.size() - 1);
        return last != null && last.getSender() != null && last.getSender().getInboxUserId() != inboxUserId;
    }

    /** Tells the screens to count the inbox again. */
    public void refresh() {
        EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
    }

    public java.util.List<InboxConversation> getConversations() {
        return new java.util.ArrayList<>(conversations.values());
    }

    public InboxConversation getConversation(int conversationId) {
        return conversations.get(conversationId);
    }

    /** The conversation that the given inbox user takes part in, or null. */
    public InboxConversation getConversationByUser(int otherInboxUserId) {
        for (InboxConversation conversation : conversations.values()) {
            if (conversation.getUsers() != null) {
                for (InboxUser user : conversation.getUsers()) {
                    if (user.getId() == otherInboxUserId) {
                        return conversation;
                    }
                }
            }
        }
        return null;
    }

    public void deleteConversation(int conversationId) {
        conversations.remove(conversationId);
    }

    /** The first member of the conversation who is not the signed-in inbox user, or null. */
    public InboxUser getOtherUser(InboxConversation conversation) {
        if (conversation.getUsers() != null) {
            for (InboxUser user : conversation.getUsers()) {
                if (user.getId() != inboxUserId) {
                    return user;
                }
            }
        }
        return null;
    }

    public void blockUser(int userId, int otherInboxUserId) {
        blockedInboxUsers.add(otherInboxUserId);
    }

    public void unblockUser(int userId, int otherInboxUserId) {
        blockedInboxUsers.remove(otherInboxUserId);
    }

    /** Leaves the conversation with that inbox user; the result comes as InboxLeaveConversationEvent. */
    public void leaveConversation(int userId, int otherInboxUserId) {
        InboxConversation conversation = getConversationByUser(otherInboxUserId);
        InboxLeaveConversationEvent event = new InboxLeaveConversationEvent(userId, otherInboxUserId,
                conversation != null ? conversation.getId() : 0);
        if (conversation != null) {
            conversations.remove(conversation.getId());
        }
        event.setStatus("success");
        EventBus.getDefault().post(event);
    }
}
