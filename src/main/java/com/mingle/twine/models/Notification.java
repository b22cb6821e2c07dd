/*
 * Room entity for the notifications table, together with the payload types it stores. The info
 * column holds a NotificationInfo subclass that NotificationInfoConverter turns into and out of a
 * stored value, and the type string tells the subclasses apart. WhoViewedMeInfo, WhoLikedMeInfo
 * and ReceivedMessageInfo set that string in their constructors; HiInfo, LikeInfo and MatchedInfo
 * get it only from parsed JSON. The row's own fields carry no @SerializedName; only the payload
 * classes name server keys.
 */
package com.mingle.twine.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.annotations.SerializedName;
import com.mingle.twine.models.converters.NotificationInfoConverter;

/**
 * An entry of the in-app notification list, a row of the local database (every column has a getter
 * and a setter for Room); its info says what happened.
 */
@Entity(tableName = "notifications")
@TypeConverters(NotificationInfoConverter.class)
public class Notification {
    /**
     * With autoGenerate, Room assigns the id on insert when it is 0, so a new entry should leave
     * id unset.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private int conversationId;
    private long createdAt;
    private long updatedAt;
    /**
     * A new entry counts as unread, since read defaults to false until setRead(true) is called.
     */
    private boolean read;
    /**
     * The field is declared as the base class, so the concrete subclass held here depends on what
     * the converter restores.
     */
    private NotificationInfo info;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public NotificationInfo getInfo() {
        return info;
    }

    public void setInfo(NotificationInfo info) {
        this.info = info;
    }

    /** What a notification is about; "type" names the subclass (see NotificationInfoConverter). */
    public static class NotificationInfo {
        /**
         * The field is protected so that subclass constructors can assign it. For parsed JSON,
         * Gson writes it directly, including in subclasses that never set it.
         */
        @SerializedName("type")
        protected String type;

        public String getType() {
            return type;
        }
    }

    public static class WhoViewedMeInfo extends NotificationInfo {
        @SerializedName("count")
        private int count;

        /**
         * The constructor stamps the type. That string is all that tells a locally built instance
         * apart from WhoLikedMeInfo, since both otherwise hold only a count.
         */
        public WhoViewedMeInfo(int count) {
            type = "who_viewed_me";
            this.count = count;
        }
    }

    public static class WhoLikedMeInfo extends NotificationInfo {
        @SerializedName("count")
        private int count;

        public WhoLikedMeInfo(int count) {
            type = "who_liked_me";
            this.count = count;
        }
    }

    /**
     * HiInfo and LikeInfo have identical fields and no constructor, so only the type string from
     * JSON distinguishes them.
     */
    public static class HiInfo extends NotificationInfo {
        @SerializedName("user_id")
        private int userId;

        public int getUserId() {
            return userId;
        }
    }

    public static class LikeInfo extends NotificationInfo {
        @SerializedName("user_id")
        private int userId;

        public int getUserId() {
            return userId;
        }
    }

    public static class MatchedInfo extends NotificationInfo {
        @SerializedName("user_id")
        private int userId;
        @SerializedName("other_user_id")
        private int otherUserId;

        public int getUserId() {
            return userId;
        }

        public int getOtherUserId() {
            return otherUserId;
        }
    }

    /**
     * This is the only payload that carries display text (sender name, message text, photo URL) as
     * well as ids. Its conversationId is separate from the row's conversationId column, and
     * nothing here keeps the two equal.
     */
    public static class ReceivedMessageInfo extends NotificationInfo {
        @SerializedName("conversation_id")
        private int conversationId;
        @SerializedName("user_id")
        private int userId;
        @SerializedName("inbox_user_id")
        private int inboxUserId;
        @SerializedName("name")
        private String name;
        @SerializedName("text")
        private String text;
        @SerializedName("photo_url")
        private String photoUrl;

        public ReceivedMessageInfo(int conversationId, int userId, int inboxUserId, String name,
                                   String text, String photoUrl) {
            // Message entries get a fixed type; the other arguments are stored exactly as passed,
            // nulls included.
            type = "inbox_message_created";
            this.conversationId = conversationId;
            this.userId = userId;
            this.inboxUserId = inboxUserId;
            this.name = name;
            this.text = text;
            this.photoUrl = photoUrl;
        }

        public int getConversationId() {
            return conversationId;
        }

        public int getUserId() {
            return userId;
        }

        public int getInboxUserId() {
            return inboxUserId;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }
    }
}
