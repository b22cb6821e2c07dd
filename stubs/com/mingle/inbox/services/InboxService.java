// Stands in for the maker's inbox library (not served): the signed-in user's inbox. The server keeps the
// conversations and their messages (its inbox routes, reached through the messaging client); the ones fetched
// last stay here for the lookups that the screens make on the main thread.
package com.mingle.inbox.services;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxUser;
import com.mingle.inbox.model.eventbus.InboxUnreadMessagesCountChangedEvent;
import com.mingle.inbox.model.eventbus.net.InboxLeaveConversationEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class InboxService {
    private final MessagingClient client;
    /** The conversations fetched last, newest first; replaced, never changed in place. */
    private volatile Map<Integer, InboxConversation> conversations = new LinkedHashMap<>();
    private int inboxUserId;

    public InboxService(MessagingClient client) {
        this.client = client;
    }

    /** Files a report on a conversation; the server then no longer shows it to the reporter. */
    public Completable reportConversation(long inboxId, String type, String reason, String subReason, String freeText) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("reason", reason);
        body.addProperty("sub_reason", subReason);
        body.addProperty("free_text", freeText);
        return Completable.fromAction(() -> client.call("POST", "conversations/" + inboxId + "/reports", body));
    }

    /** Drops a conversation from the ones kept here. */
    public void removeInbox(long inboxId) {
        keep((int) inboxId, null);
    }

    /** Signs the inbox in as the given inbox user and fetches its conversations. */
    public void connect(int inboxUserId, String username, String authToken, String language) {
        this.inboxUserId = inboxUserId;
        client.signIn(authToken);
        refresh();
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

    /** Fetches the conversations again (on io), then tells the screens to count the inbox again. */
    public void refresh() {
        Completable.fromAction(this::getConversations).subscribeOn(Schedulers.io())
                .subscribe(() -> EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent()), e -> { });
    }

    /** The conversations as the server has them now, newest first; runs off the main thread. */
    public List<InboxConversation> getConversations() throws IOException {
        Map<Integer, InboxConversation> fetched = new LinkedHashMap<>();
        if (isConnected()) {
            for (InboxConversation conversation : new Gson().fromJson(client.call("GET", "conversations", null), InboxConversation[].class)) {
                fetched.put(conversation.getId(), conversation);
            }
        }
        conversations = fetched;
        return new ArrayList<>(fetched.values());
    }

    /** The conversation with its messages as the server has it now (else as kept here, or null); runs off the main thread. */
    public InboxConversation getConversation(int conversationId) {
        try {
            InboxConversation conversation = new Gson().fromJson(client.call("GET", "conversations/" + conversationId, null), InboxConversation.class);
            keep(conversationId, conversation);
            return conversation;
        } catch (IOException e) {
            return conversations.get(conversationId);
        }
    }

    /** The user has seen every message of the conversation; runs off the main thread. */
    public void markAsRead(int conversationId) throws IOException {
        client.call("POST", "conversations/" + conversationId + "/read", new JsonObject());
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
        keep(conversationId, null);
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

    /** Nothing to send: the inbox server follows the blocks that the app's server holds. */
    public void blockUser(int userId, int otherInboxUserId) {
    }

    /** Nothing to send: the inbox server follows the blocks that the app's server holds. */
    public void unblockUser(int userId, int otherInboxUserId) {
    }

    /** Leaves the conversation with that inbox user, on io; the result comes as InboxLeaveConversationEvent. */
    public void leaveConversation(int userId, int otherInboxUserId) {
        InboxConversation conversation = getConversationByUser(otherInboxUserId);
        InboxLeaveConversationEvent event = new InboxLeaveConversationEvent(userId, otherInboxUserId,
                conversation != null ? conversation.getId() : 0);
        Completable.fromAction(() -> {
            if (conversation != null) {
                client.call("POST", "conversations/" + conversation.getId() + "/leave", new JsonObject());
                keep(conversation.getId(), null);
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
            event.setStatus("success");
            EventBus.getDefault().post(event);
        }, e -> {
            event.setStatus("failed");
            event.setError(e);
            EventBus.getDefault().post(event);
        });
    }

    /** Keeps the conversation under its id, or with null drops it. */
    private synchronized void keep(int conversationId, InboxConversation conversation) {
        Map<Integer, InboxConversation> next = new LinkedHashMap<>(conversations);
        if (conversation == null) {
            next.remove(conversationId);
        } else {
            next.put(conversationId, conversation);
        }
        conversations = next;
    }
}
