/*
 * Gson fills the serialized fields from the server's user JSON, and Room stores the same object
 * keyed by the server id, with the listed converters turning the lists and nested objects into
 * column values. Identity is by id alone, so indexOf, contains and hash-based sets treat two
 * copies of one user as equal whatever else differs. arrangeFeeds uses that to carry local seen
 * and viewed marks onto a freshly fetched page. The of method builds a partial user from a full
 * profile. Serializable lets an instance go into an Intent or Bundle extra.
 */
package com.mingle.twine.models;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.annotations.SerializedName;
import com.mingle.twine.models.converters.ArrayListLabelConverter;
import com.mingle.twine.models.converters.ArrayListUserPhotoConverter;
import com.mingle.twine.models.converters.ArrayListUserVideoConverter;
import com.mingle.twine.models.converters.PrivacyConverter;
import com.mingle.twine.models.converters.StringArrayConverter;
import com.mingle.twine.models.converters.TestModeInfoConverter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user shown in the feeds, as the server sends it, plus the local deck and list state; a row of
 * feed_users (every column has a getter and a setter for Room).
 */
@Entity(tableName = "feed_users")
@TypeConverters({ArrayListLabelConverter.class, ArrayListUserPhotoConverter.class, ArrayListUserVideoConverter.class,
        PrivacyConverter.class, StringArrayConverter.class, TestModeInfoConverter.class})
public class FeedUser implements Serializable {
    // The server id doubles as Room's primary key, and it is the only field that equals and
    // hashCode read.
    @PrimaryKey
    @SerializedName("id")
    private int id;
    @SerializedName("inbox_user_id")
    private int inboxUserId;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar_url")
    private String avatarUrl;
    @SerializedName("gender")
    private String gender;
    @SerializedName("age")
    private int age;
    @SerializedName("is_verified")
    private boolean verified;
    @SerializedName("location")
    private String location;
    @SerializedName("about_me")
    private String aboutMe;
    @SerializedName("occupation")
    private String occupation;
    @SerializedName("education")
    private String education;
    @SerializedName("primary_trait_key")
    private String primaryTraitKey;
    @SerializedName("secondary_trait_key")
    private String secondaryTraitKey;
    @SerializedName("hobby_key")
    private String hobbyKey;
    // hobby_key and hobby_keys are separate fields, and nothing here keeps the single key inside
    // the list.
    @SerializedName("hobby_keys")
    private ArrayList<String> hobbyKeys;
    @SerializedName("languages")
    private ArrayList<String> languages;
    @SerializedName("labels")
    private ArrayList<Label> labels;
    @SerializedName("privacy")
    private Privacy privacy;
    // @Ignore keeps Room from storing status, so it has no setter and a user read back from the
    // table has a null status. Only a Gson-parsed copy carries it.
    @Ignore
    @SerializedName("status")
    private Status status;
    @SerializedName("test_mode_info")
    private TestModeInfo testModeInfo;
    @SerializedName("photos")
    private ArrayList<UserPhoto> photos;
    @SerializedName("videos")
    private ArrayList<UserVideo> videos;
    // This is the id of the photo in photos to show first. getMainPhoto resolves it and returns
    // null when no photo has this id.
    @SerializedName("main_photo_id")
    private int mainPhotoId;
    @SerializedName("main_video_id")
    private int mainVideoId;
    @SerializedName("online_status")
    private String onlineStatus;
    @SerializedName("like_status")
    private String likeStatus;
    @SerializedName("match_status")
    private String matchStatus;
    @SerializedName("block_status")
    private String blockStatus;
    @SerializedName("chat_status")
    private String chatStatus;
    @SerializedName("is_new")
    private boolean isNew;
    @SerializedName("unlocked")
    private boolean unlocked;
    // liked, charmed and reminded are the three flags that getInteractionState combines.
    @SerializedName("liked")
    private boolean liked;
    @SerializedName("charmed")
    private boolean charmed;
    @SerializedName("reminded")
    private boolean reminded;
    // Local state: deck, list marks and the time of the last local save.
    private boolean seen;
    // Room stores these local flags as columns through their setters, while Gson fills them only
    // if the JSON happens to use the same field names.
    private boolean skipped;
    private boolean viewed;
    private boolean inMeetDeck;
    // Starts as true on every new object and on Gson-parsed ones too, since Gson calls the
    // implicit no-argument constructor, which runs this initializer.
    private boolean showInFeed = true;
    private boolean fromFeed;
    private long createdTime;
    // Stays 0 until the code that saves the user sets it.
    private long updatedAt;

    /** The page users, each keeping the seen and viewed marks of its copy in the local list. */
    public static ArrayList<FeedUser> arrangeFeeds(ArrayList<FeedUser> page, ArrayList<FeedUser> local) {
        // A null local list returns the page untouched. A page user absent from local keeps the
        // marks it was parsed with, which are false unless the JSON set them.
        if (local != null) {
            for (FeedUser user : page) {
                // indexOf compares with equals, so matches go by id: page user 7 takes seen and
                // viewed from local user 7 even if every other field differs. The search is
                // linear, so n page users against m local ones cost up to n×m comparisons.
                int i = local.indexOf(user);
                if (i >= 0) {
                    user.seen = local.get(i).seen;
                    user.viewed = local.get(i).viewed;
                }
            }
        }
        // Returns the same page list with its users changed in place, not a copy. local is only
        // read.
        return page;
    }

    /** A user's profile as the feed shows it: name, avatar, photos and videos. */
    public static FeedUser of(User user) {
        // Only the id, display name, avatar and media fields are copied. Every other field keeps
        // its default, so showInFeed is true and the flags and numbers are false or 0.
        FeedUser feedUser = new FeedUser();
        feedUser.setId(user.getId());
        feedUser.setName(user.getDisplayName());
        feedUser.setAvatarUrl(user.getAvatarUrl());
        feedUser.setPhotos(user.getPhotos());
        feedUser.setVideos(user.getVideos());
        // The main media ids are copied along with the lists, so getMainPhoto and getMainVideo on
        // the result find the same items the profile names.
        feedUser.setMainPhotoId(user.getMainPhotoId());
        feedUser.setMainVideoId(user.getMainVideoId());
        return feedUser;
    }

    /** A user saved locally carries the time of that save in updatedAt. */
    public boolean isStored() { return updatedAt > 0; }

    // A null or empty location returns fallback. Any other text, even blanks, is returned as it
    // is.
    public String getLocation(String fallback) { return location == null || location.isEmpty() ? fallback : location; }

    public UserVideo getMainVideo() { return findMedia(videos, mainVideoId); }

    public UserPhoto getMainPhoto() { return findMedia(photos, mainPhotoId); }

    // A linear scan that returns the first media whose id equals the wanted one. A null list or no
    // match gives null, and while the main id is still 0 only a media with id 0 would match.
    private static <T extends UserMedia> T findMedia(ArrayList<T> medias, int id) {
        if (medias != null) for (T media : medias) if (media.getId() == id) return media;
        return null;
    }

    /** A hi is either a charm or a remind. */
    public InteractionInfo getInteractionState() { return new InteractionInfo(liked, charmed || reminded); }

    // Equality by id only, matching hashCode below. Changing the id of a user already held in a
    // HashSet or used as a map key leaves it under its old hash there.
    @Override
    public boolean equals(Object o) { return o instanceof FeedUser && ((FeedUser) o).id == id; }

    // The id itself is the hash, so users that are equal always hash alike.
    @Override
    public int hashCode() { return id; }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getInboxUserId() { return inboxUserId; }
    public void setInboxUserId(int inboxUserId) { this.inboxUserId = inboxUserId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public boolean isVerified() { return verified; }
    public void setVerified(boolean verified) { this.verified = verified; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getAboutMe() { return aboutMe; }
    public void setAboutMe(String aboutMe) { this.aboutMe = aboutMe; }
    public String getOccupation() { return occupation; }
    public void setOccupation(String occupation) { this.occupation = occupation; }
    public String getEducation() { return education; }
    public void setEducation(String education) { this.education = education; }
    public String getPrimaryTraitKey() { return primaryTraitKey; }
    public void setPrimaryTraitKey(String primaryTraitKey) { this.primaryTraitKey = primaryTraitKey; }
    public String getSecondaryTraitKey() { return secondaryTraitKey; }
    public void setSecondaryTraitKey(String secondaryTraitKey) { this.secondaryTraitKey = secondaryTraitKey; }
    public String getHobbyKey() { return hobbyKey; }
    public void setHobbyKey(String hobbyKey) { this.hobbyKey = hobbyKey; }
    public ArrayList<String> getHobbyKeys() { return hobbyKeys; }
    public void setHobbyKeys(ArrayList<String> hobbyKeys) { this.hobbyKeys = hobbyKeys; }
    public ArrayList<String> getLanguages() { return languages; }
    public void setLanguages(ArrayList<String> languages) { this.languages = languages; }
    public ArrayList<Label> getLabels() { return labels; }
    public void setLabels(ArrayList<Label> labels) { this.labels = labels; }
    public Privacy getPrivacy() { return privacy; }
    public void setPrivacy(Privacy privacy) { this.privacy = privacy; }
    public Status getStatus() { return status; }
    public TestModeInfo getTestModeInfo() { return testModeInfo; }
    public void setTestModeInfo(TestModeInfo testModeInfo) { this.testModeInfo = testModeInfo; }
    public ArrayList<UserPhoto> getPhotos() { return photos; }
    public void setPhotos(ArrayList<UserPhoto> photos) { this.photos = photos; }
    public ArrayList<UserVideo> getVideos() { return videos; }
    public void setVideos(ArrayList<UserVideo> videos) { this.videos = videos; }
    public int getMainPhotoId() { return mainPhotoId; }
    public void setMainPhotoId(int mainPhotoId) { this.mainPhotoId = mainPhotoId; }
    public int getMainVideoId() { return mainVideoId; }
    public void setMainVideoId(int mainVideoId) { this.mainVideoId = mainVideoId; }
    public String getOnlineStatus() { return onlineStatus; }
    public void setOnlineStatus(String onlineStatus) { this.onlineStatus = onlineStatus; }
    public String getLikeStatus() { return likeStatus; }
    public void setLikeStatus(String likeStatus) { this.likeStatus = likeStatus; }
    public String getMatchStatus() { return matchStatus; }
    public void setMatchStatus(String matchStatus) { this.matchStatus = matchStatus; }
    public String getBlockStatus() { return blockStatus; }
    public void setBlockStatus(String blockStatus) { this.blockStatus = blockStatus; }
    public String getChatStatus() { return chatStatus; }
    public void setChatStatus(String chatStatus) { this.chatStatus = chatStatus; }
    public boolean isNew() { return isNew; }
    public void setNew(boolean isNew) { this.isNew = isNew; }
    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean unlocked) { this.unlocked = unlocked; }
    public boolean isLiked() { return liked; }
    public void setLiked(boolean liked) { this.liked = liked; }
    public boolean isCharmed() { return charmed; }
    public void setCharmed(boolean charmed) { this.charmed = charmed; }
    public boolean isReminded() { return reminded; }
    public void setReminded(boolean reminded) { this.reminded = reminded; }
    public boolean isSeen() { return seen; }
    public void setSeen(boolean seen) { this.seen = seen; }
    public boolean isSkipped() { return skipped; }
    public void setSkipped(boolean skipped) { this.skipped = skipped; }
    public boolean isViewed() { return viewed; }
    public void setViewed(boolean viewed) { this.viewed = viewed; }
    public boolean isInMeetDeck() { return inMeetDeck; }
    public void setInMeetDeck(boolean inMeetDeck) { this.inMeetDeck = inMeetDeck; }
    public boolean isShowInFeed() { return showInFeed; }
    public void setShowInFeed(boolean showInFeed) { this.showInFeed = showInFeed; }
    public boolean isFromFeed() { return fromFeed; }
    public void setFromFeed(boolean fromFeed) { this.fromFeed = fromFeed; }
    public long getCreatedTime() { return createdTime; }
    public void setCreatedTime(long createdTime) { this.createdTime = createdTime; }
    public long getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }

    // A missing age_visible reads as false, that is, age hidden.
    public static class Privacy implements Serializable {
        @SerializedName("age_visible")
        private boolean ageVisible;

        public boolean isAgeVisible() { return ageVisible; }
    }

    /** The server's verdict on the user; excluded users are left out of the Meet deck. */
    public static class Status implements Serializable {
        /**
         * A plain boolean, so a status without the excluded key reads as not excluded.
         */
        @SerializedName("excluded")
        private boolean excluded;

        public boolean isExcluded() { return excluded; }
    }
}
