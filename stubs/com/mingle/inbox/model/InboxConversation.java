// Stands in for the maker's inbox library (not served): a chat conversation.
package com.mingle.inbox.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InboxConversation {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("users")
    private List<InboxUser> users;
    @SerializedName("messages")
    private ArrayList<InboxMessage> messages;
    /** The other user's messages since this user last read the conversation. */
    @SerializedName("unread_count")
    private int unreadCount;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<InboxUser> getUsers() {
        return users;
    }

    public ArrayList<InboxMessage> getMessages() {
        return messages;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
