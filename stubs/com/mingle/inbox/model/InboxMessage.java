// Stands in for the maker's inbox library (not served): one chat message with its attachments.
package com.mingle.inbox.model;

import com.google.gson.annotations.SerializedName;

public class InboxMessage {
    @SerializedName("id")
    private long id;
    @SerializedName("sender")
    private Sender sender;
    @SerializedName("message_type")
    private String messageType;
    @SerializedName("text")
    private String text;
    @SerializedName("sticker_url")
    private String stickerUrl;
    @SerializedName("attached_photo_url")
    private String attachedPhotoUrl;
    @SerializedName("image")
    private Media image;
    @SerializedName("audio")
    private Media audio;
    @SerializedName("video")
    private Media video;
    @SerializedName("delete_type")
    private int deleteType;
    @SerializedName("deleted_at")
    private long deletedAt;
    /** Path of an image on this device while it is being sent; not from the server. */
    private String localImagePath;

    public long getId() {
        return id;
    }

    public Sender getSender() {
        return sender;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getText() {
        return text;
    }

    public String getStickerUrl() {
        return stickerUrl;
    }

    public String getAttachedPhotoUrl() {
        return attachedPhotoUrl;
    }

    public Media getImage() {
        return image;
    }

    public Media getAudio() {
        return audio;
    }

    public Media getVideo() {
        return video;
    }

    public int getDeleteType() {
        return deleteType;
    }

    public long getDeletedAt() {
        return deletedAt;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    /** Who sent a message: the app's user id and the inbox user id. */
    public static class Sender {
        @SerializedName("user_id")
        private int userId;
        @SerializedName("inbox_user_id")
        private int inboxUserId;

        public int getUserId() {
            return userId;
        }

        public int getInboxUserId() {
            return inboxUserId;
        }
    }

    /** An attached image, audio or video (a video with its thumbnail). */
    public static class Media {
        @SerializedName("url")
        private String url;
        @SerializedName("thumbnail_url")
        private String thumbnailUrl;

        public String getUrl() {
            return url;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }
    }
}
