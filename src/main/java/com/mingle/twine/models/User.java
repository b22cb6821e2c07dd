/*
 * Maps the signed-in user's server JSON onto one Room row. Gson fills fields by their
 * @SerializedName keys. Room stores each field not marked @Ignore as a column, using the listed
 * TypeConverters for lists, maps and nested objects. The @Ignore group (blocked and reminded ids,
 * label data, warnings, the single discount reward, verification, settings, config, preferences
 * and the place fields) exists only on parsed instances, so a User read back from the database has
 * those fields null. The helper methods derive answers from these fields and lazily create the
 * collections they change.
 */
package com.mingle.twine.models;

import androidx.collection.ArrayMap;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.annotations.SerializedName;
import com.mingle.twine.models.converters.ArrayListDiscountRewardConverter;
import com.mingle.twine.models.converters.ArrayListLabelConverter;
import com.mingle.twine.models.converters.ArrayListUserPhotoConverter;
import com.mingle.twine.models.converters.ArrayListUserVideoConverter;
import com.mingle.twine.models.converters.ChannelSettingConverter;
import com.mingle.twine.models.converters.CreditProductConverter;
import com.mingle.twine.models.converters.IntegerArrayConverter;
import com.mingle.twine.models.converters.IntegerArrayMapConverter;
import com.mingle.twine.models.converters.PhotoSettingConverter;
import com.mingle.twine.models.converters.SaleEventCampaignConverter;
import com.mingle.twine.models.converters.StringArrayConverter;
import com.mingle.twine.models.converters.UserSettingConverter;
import com.mingle.twine.models.response.VerificationResult;

import java.util.ArrayList;
import java.util.Map;

/**
 * The signed-in user as the server sends it, with the credentials kept locally; the row of users
 * (every column has a getter and a setter for Room; the @Ignore fields live only in the JSON).
 */
@Entity(tableName = "users")
@TypeConverters({ArrayListDiscountRewardConverter.class, ArrayListLabelConverter.class, ArrayListUserPhotoConverter.class,
        ArrayListUserVideoConverter.class, ChannelSettingConverter.class, CreditProductConverter.class,
        IntegerArrayConverter.class, IntegerArrayMapConverter.class, PhotoSettingConverter.class,
        SaleEventCampaignConverter.class, StringArrayConverter.class, UserSettingConverter.class})
public class User {
    // The server's id is the primary key, with no autoGenerate, so the row is keyed by the id in
    // the JSON; a user parsed without one gets 0.
    @PrimaryKey
    @SerializedName("id")
    private int id;
    // This id is separate from id; ReceivedMessageInfo in Notification carries a field with the
    // same inbox_user_id key.
    @SerializedName("inbox_user_id")
    private int inboxUserId;
    @SerializedName("user_key")
    private String userKey;
    @SerializedName("username")
    private String username;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("email")
    private String email;
    // It is kept as an ordinary column; hasPassword treats both null and empty as no password.
    @SerializedName("password")
    private String password;
    // This is one of three separate credential strings (auth key, auth token, access token). This
    // class only stores and returns them and reads none of them itself.
    @SerializedName("auth_key")
    private String authKey;
    @SerializedName("auth_token")
    private String authToken;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("google_id")
    private String googleId;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("language_code")
    private String languageCode;
    @SerializedName("locale")
    private String locale;
    @SerializedName("gender")
    private String gender;
    // Both birthday and birthYear are kept. Nothing here derives one from the other, so they can
    // disagree.
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("birth_year")
    private int birthYear;
    @SerializedName("bio")
    private String bio;
    @SerializedName("avatar_url")
    private String avatarUrl;
    // The field keeps the JSON's snake case, so its accessors are getCountry_code and
    // setCountry_code.
    @SerializedName("country_code")
    private String country_code;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("last_purchase_date")
    private String lastPurchaseDate;
    @SerializedName("approved")
    private boolean approved;
    @SerializedName("can_interact")
    private boolean canInteract;
    @SerializedName("can_view_profiles")
    private boolean canViewProfiles;
    @SerializedName("visible")
    private boolean visible;
    // The field is boxed, unlike the other flags, so isFlagged returns null when the key was
    // absent.
    @SerializedName("flagged")
    private Boolean flagged;
    @SerializedName("feed_search_hidden")
    private boolean feedSearchHidden;
    @SerializedName("photo_verification_required")
    private boolean photoVerificationRequired;
    // This is an unparsed server string; nothing here compares it with the current time.
    @SerializedName("upload_blocked_until")
    private String uploadBlockedUntil;
    // Looking for
    @SerializedName("looking_for_anywhere")
    private boolean lookingForAnywhere;
    // The country list may be null; no method here reads it alongside lookingForAnywhere.
    @SerializedName("looking_for_countries")
    private ArrayList<String> looking_for_countries;
    // The age bounds and distance are boxed, so an unset value stays null instead of reading as 0.
    @SerializedName("looking_for_min_age")
    private Integer looking_for_min_age;
    @SerializedName("looking_for_max_age")
    private Integer looking_for_max_age;
    @SerializedName("distance")
    private Integer distance;
    // Coins, subscription and offers
    @SerializedName("credits")
    private int credits;
    // This defaults to false when the key is absent.
    @SerializedName("uses_primary_credit_rule")
    private boolean usesPrimaryCreditRule;
    @SerializedName("charm_credits")
    private int charmCredits;
    @SerializedName("daily_coins")
    private int dailyCoins;
    @SerializedName("reward_points")
    private int rewardPoints;
    /** The fans paywall applies: fans stay locked until unlocked one by one, with coins, or by a Power Account. */
    @SerializedName("power_account")
    private boolean powerAccount;
    /** Holds a Power Account (an active subscription). */
    @SerializedName("active_subscription")
    private boolean activeSubscription;
    // Together with activeSubscription, this decides isFreeUser: either one being true makes the
    // user not free.
    @SerializedName("lifetime_member")
    private boolean lifetimeMember;
    @SerializedName("plus_expire_date")
    private String plusExpireDate;
    @SerializedName("subscription_token")
    private String subscriptionToken;
    // The upgrade product is stored in its column through CreditProductConverter.
    @SerializedName("upgrade")
    private CreditProduct upgrade;
    @SerializedName("ads_enabled")
    private boolean adsEnabled;
    @SerializedName("bonus_hidden")
    private boolean bonusHidden;
    @SerializedName("reward_video_enabled")
    private boolean rewardVideoEnabled;
    @SerializedName("reward_survey_enabled")
    private boolean rewardSurveyEnabled;
    @SerializedName("last_reward_video_at")
    private String lastRewardVideoAt;
    @SerializedName("say_hi_by_ad_enabled")
    private boolean sayHiByAdEnabled;
    @SerializedName("has_free_say_hi")
    private boolean freeSayHi;
    @SerializedName("seen_welcome")
    private boolean seenWelcome;
    @SerializedName("invite_url")
    private String inviteUrl;
    @SerializedName("unlock_type")
    private String unlockType;
    // This stored list is separate from the @Ignore discountReward below.
    // getDiscountRewards(source) filters this list, while hasDiscountOffer looks only at the
    // single reward.
    @SerializedName("discount_rewards")
    private ArrayList<DiscountReward> discountRewards;
    @SerializedName("sale_event_campaign")
    private SaleEventCampaign saleEventCampaign;
    // Fans and counters
    @SerializedName("new_fans_count")
    private int newFansCount;
    // fanUnlocks feeds hasPendingFans, which is true only for values above 0, so a zero or
    // negative count means none are left.
    @SerializedName("fan_unlocks")
    private int fanUnlocks;
    @SerializedName("fan_credits_only")
    private boolean fanCreditsOnly;
    @SerializedName("my_fans_unlocked")
    private boolean myFansUnlocked;
    @SerializedName("my_fans_unlock_expiry")
    private String myFansUnlockExpiry;
    @SerializedName("viewed_me_count")
    private int viewedMeCount;
    @SerializedName("pending_inbox_count")
    private int pendingInboxCount;
    @SerializedName("notification_count")
    private int notificationCount;
    @SerializedName("new_reward_count")
    private int newRewardCount;
    // Other users
    @SerializedName("liked_user_ids")
    private ArrayList<Integer> likedUserIds;
    // The list is created lazily by addMatchedUserId, which also keeps each id at most once.
    @SerializedName("matched_user_ids")
    private ArrayList<Integer> matchedUserIds;
    // Charm counts are keyed by the other user's id. setCharmCount creates the map on first use,
    // and getCharmCount reads a missing key as 0.
    @SerializedName("charm_counts")
    private ArrayMap<Integer, Integer> charmCounts;
    // Media and profile settings
    @SerializedName("photos")
    private ArrayList<UserPhoto> photos;
    @SerializedName("videos")
    private ArrayList<UserVideo> videos;
    // The main photo and video ids are primitives, so they read as 0 when the server sends none.
    @SerializedName("main_photo_id")
    private int mainPhotoId;
    @SerializedName("main_video_id")
    private int mainVideoId;
    @SerializedName("labels")
    private ArrayList<Label> labels;
    @SerializedName("warning_thresholds")
    private ArrayList<Integer> warningThresholds;
    @SerializedName("channel_settings")
    private ChannelSettings channelSettings;
    @SerializedName("photo_setting")
    private PhotoSetting photoSetting;
    @SerializedName("user_setting")
    private UserSetting userSetting;
    // From here on, the fields are @Ignore. Room neither writes nor restores them, so on a User
    // loaded from the database they are null until new JSON is parsed.
    @Ignore
    @SerializedName("blocked_user_ids")
    private int[] blockedUserIds;
    @Ignore
    @SerializedName("reminded_user_ids")
    private int[] remindedUserIds;
    @Ignore
    @SerializedName("label_ids")
    private int[] labelIds;
    @Ignore
    @SerializedName("label_setting")
    private LabelSetting labelSetting;
    @Ignore
    @SerializedName("warning_info")
    private WarningInfo warningInfo;
    @Ignore
    @SerializedName("discount_reward")
    private DiscountReward discountReward;
    @Ignore
    @SerializedName("verification_result")
    private VerificationResult verificationResult;
    // isPremium and isVerified read their flags from here and return false while settings is null.
    @Ignore
    @SerializedName("settings")
    private Settings settings;
    @Ignore
    @SerializedName("config")
    private Config config;
    // Gson fills an untyped map with its default types, so JSON numbers arrive as Double and
    // nested objects as maps.
    @Ignore
    @SerializedName("preferences")
    private Map<String, Object> preferences;
    /** The place the user entered as the location; sent only once set. */
    @Ignore
    @SerializedName("city")
    private String city;
    // The coordinates are boxed like city. They stay null until setPlace runs, and only setPlace
    // among the methods here writes them.
    @Ignore
    @SerializedName("latitude")
    private Double latitude;
    @Ignore
    @SerializedName("longitude")
    private Double longitude;

    public String getCity() { return city; }

    // The three place fields are set together in one call. The double arguments are boxed on
    // assignment, so afterwards none of the three is null unless city is passed as null.
    public void setPlace(String city, double latitude, double longitude) {
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    // Null and "" both give false; any other string, even a blank one, gives true.
    public boolean hasPassword() { return password != null && !password.isEmpty(); }

    // Calling equalsIgnoreCase on the literal makes a null gender give false. For example,
    // "Female" gives true and "f" gives false.
    public boolean isFemale() { return "female".equalsIgnoreCase(gender); }

    /** Holds neither a Power Account nor a lifetime membership. */
    public boolean isFreeUser() { return !activeSubscription && !lifetimeMember; }

    // This reads the nested Settings flag rather than a User field, so it is false for a user
    // loaded from Room.
    public boolean isPremium() { return settings != null && settings.premium; }

    // Like isPremium, this is false whenever settings is null; it is unrelated to
    // photoVerificationRequired.
    public boolean isVerified() { return settings != null && settings.verified; }

    /** Fans can still be unlocked one by one. */
    public boolean hasPendingFans() { return fanUnlocks > 0; }

    // This checks the single @Ignore discountReward, not the discountRewards list, so it is false
    // on a user loaded from Room even when that list has entries.
    public boolean hasDiscountOffer() { return discountReward != null; }

    // contains boxes userId and compares by equals, so any Integer with the same value matches; a
    // null list gives false.
    public boolean hasLiked(int userId) { return likedUserIds != null && likedUserIds.contains(userId); }

    // For example, adding 7 twice leaves a single 7. The duplicate check is a linear scan of the
    // list.
    public void addMatchedUserId(int userId) {
        if (matchedUserIds == null) matchedUserIds = new ArrayList<>();
        if (!matchedUserIds.contains(userId)) matchedUserIds.add(userId);
    }

    /** Undoes a like and a charm (a rewind). */
    public void removeInteractedUser(int userId) {
        // The id must be boxed: remove(int) would remove by index. For example, removing user 3
        // from [5, 3] with a plain int would target index 3 and throw.
        if (likedUserIds != null) likedUserIds.remove(Integer.valueOf(userId));
        // ArrayMap.remove takes an Object key, so the int is boxed and the entry is removed by
        // key; a missing key leaves the map unchanged.
        if (charmCounts != null) charmCounts.remove(userId);
    }

    public int getCharmCount(int userId) {
        // A null map and a missing key both give 0. The null check on count avoids unboxing a null
        // Integer.
        Integer count = charmCounts != null ? charmCounts.get(userId) : null;
        return count != null ? count : 0;
    }

    public void setCharmCount(int userId, int count) {
        // The map is created on first write, and a later put for the same id replaces the earlier
        // count.
        if (charmCounts == null) charmCounts = new ArrayMap<>();
        charmCounts.put(userId, count);
    }

    /** The rewards from one source ("my_fans", "power_account"); null when there are none at all. */
    public ArrayList<DiscountReward> getDiscountRewards(String source) {
        // A null list gives null, but a list with no matching entry gives an empty list. source
        // must not be null, because equals is called on it for each reward; a reward with a null
        // source simply does not match.
        if (discountRewards == null) return null;
        ArrayList<DiscountReward> rewards = new ArrayList<>();
        for (DiscountReward reward : discountRewards) if (source.equals(reward.getSource())) rewards.add(reward);
        return rewards;
    }

    public boolean canInteract() { return canInteract; }
    public void setCanInteract(boolean canInteract) { this.canInteract = canInteract; }
    public boolean canViewProfiles() { return canViewProfiles; }
    public void setCanViewProfiles(boolean canViewProfiles) { this.canViewProfiles = canViewProfiles; }
    public boolean usesPrimaryCreditRule() { return usesPrimaryCreditRule; }
    public void setUsesPrimaryCreditRule(boolean usesPrimaryCreditRule) { this.usesPrimaryCreditRule = usesPrimaryCreditRule; }

    // Room reads and writes the non-ignored private columns through these accessors, so each
    // stored field needs a getter and setter pair with matching names.
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getInboxUserId() { return inboxUserId; }
    public void setInboxUserId(int inboxUserId) { this.inboxUserId = inboxUserId; }
    public String getUserKey() { return userKey; }
    public void setUserKey(String userKey) { this.userKey = userKey; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getAuthKey() { return authKey; }
    public void setAuthKey(String authKey) { this.authKey = authKey; }
    public String getAuthToken() { return authToken; }
    public void setAuthToken(String authToken) { this.authToken = authToken; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getGoogleId() { return googleId; }
    public void setGoogleId(String googleId) { this.googleId = googleId; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getLanguageCode() { return languageCode; }
    public void setLanguageCode(String languageCode) { this.languageCode = languageCode; }
    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public int getBirthYear() { return birthYear; }
    public void setBirthYear(int birthYear) { this.birthYear = birthYear; }
    public String getBio() { return bio; }
    public void setBio(String bio) { this.bio = bio; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public String getCountry_code() { return country_code; }
    public void setCountry_code(String country_code) { this.country_code = country_code; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public String getLastPurchaseDate() { return lastPurchaseDate; }
    public void setLastPurchaseDate(String lastPurchaseDate) { this.lastPurchaseDate = lastPurchaseDate; }
    public boolean isApproved() { return approved; }
    public void setApproved(boolean approved) { this.approved = approved; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public Boolean isFlagged() { return flagged; }
    public void setFlagged(Boolean flagged) { this.flagged = flagged; }
    public boolean isFeedSearchHidden() { return feedSearchHidden; }
    public void setFeedSearchHidden(boolean feedSearchHidden) { this.feedSearchHidden = feedSearchHidden; }
    public boolean isPhotoVerificationRequired() { return photoVerificationRequired; }
    public void setPhotoVerificationRequired(boolean photoVerificationRequired) { this.photoVerificationRequired = photoVerificationRequired; }
    public String getUploadBlockedUntil() { return uploadBlockedUntil; }
    public void setUploadBlockedUntil(String uploadBlockedUntil) { this.uploadBlockedUntil = uploadBlockedUntil; }
    public boolean isLookingForAnywhere() { return lookingForAnywhere; }
    public void setLookingForAnywhere(boolean lookingForAnywhere) { this.lookingForAnywhere = lookingForAnywhere; }
    public ArrayList<String> getLooking_for_countries() { return looking_for_countries; }
    public void setLooking_for_countries(ArrayList<String> looking_for_countries) { this.looking_for_countries = looking_for_countries; }
    public Integer getLooking_for_min_age() { return looking_for_min_age; }
    public void setLooking_for_min_age(Integer looking_for_min_age) { this.looking_for_min_age = looking_for_min_age; }
    public Integer getLooking_for_max_age() { return looking_for_max_age; }
    public void setLooking_for_max_age(Integer looking_for_max_age) { this.looking_for_max_age = looking_for_max_age; }
    public Integer getDistance() { return distance; }
    public void setDistance(Integer distance) { this.distance = distance; }
    public int getCredits() { return credits; }
    public void setCredits(int credits) { this.credits = credits; }
    public int getCharmCredits() { return charmCredits; }
    public void setCharmCredits(int charmCredits) { this.charmCredits = charmCredits; }
    public int getDailyCoins() { return dailyCoins; }
    public void setDailyCoins(int dailyCoins) { this.dailyCoins = dailyCoins; }
    public int getRewardPoints() { return rewardPoints; }
    public void setRewardPoints(int rewardPoints) { this.rewardPoints = rewardPoints; }
    public boolean isPowerAccount() { return powerAccount; }
    public void setPowerAccount(boolean powerAccount) { this.powerAccount = powerAccount; }
    public boolean hasActiveSubscription() { return activeSubscription; }
    public void setActiveSubscription(boolean activeSubscription) { this.activeSubscription = activeSubscription; }
    public boolean isLifetimeMember() { return lifetimeMember; }
    public void setLifetimeMember(boolean lifetimeMember) { this.lifetimeMember = lifetimeMember; }
    public String getPlusExpireDate() { return plusExpireDate; }
    public void setPlusExpireDate(String plusExpireDate) { this.plusExpireDate = plusExpireDate; }
    public String getSubscriptionToken() { return subscriptionToken; }
    public void setSubscriptionToken(String subscriptionToken) { this.subscriptionToken = subscriptionToken; }
    public CreditProduct getUpgrade() { return upgrade; }
    public void setUpgrade(CreditProduct upgrade) { this.upgrade = upgrade; }
    public boolean isAdsEnabled() { return adsEnabled; }
    public void setAdsEnabled(boolean adsEnabled) { this.adsEnabled = adsEnabled; }
    public boolean isBonusHidden() { return bonusHidden; }
    public void setBonusHidden(boolean bonusHidden) { this.bonusHidden = bonusHidden; }
    public boolean isRewardVideoEnabled() { return rewardVideoEnabled; }
    public void setRewardVideoEnabled(boolean rewardVideoEnabled) { this.rewardVideoEnabled = rewardVideoEnabled; }
    public boolean isRewardSurveyEnabled() { return rewardSurveyEnabled; }
    public void setRewardSurveyEnabled(boolean rewardSurveyEnabled) { this.rewardSurveyEnabled = rewardSurveyEnabled; }
    public String getLastRewardVideoAt() { return lastRewardVideoAt; }
    public void setLastRewardVideoAt(String lastRewardVideoAt) { this.lastRewardVideoAt = lastRewardVideoAt; }
    public boolean isSayHiByAdEnabled() { return sayHiByAdEnabled; }
    public void setSayHiByAdEnabled(boolean sayHiByAdEnabled) { this.sayHiByAdEnabled = sayHiByAdEnabled; }
    public boolean hasFreeSayHi() { return freeSayHi; }
    public void setFreeSayHi(boolean freeSayHi) { this.freeSayHi = freeSayHi; }
    public boolean hasSeenWelcome() { return seenWelcome; }
    public void setSeenWelcome(boolean seenWelcome) { this.seenWelcome = seenWelcome; }
    public String getInviteUrl() { return inviteUrl; }
    public void setInviteUrl(String inviteUrl) { this.inviteUrl = inviteUrl; }
    public String getUnlockType() { return unlockType; }
    public void setUnlockType(String unlockType) { this.unlockType = unlockType; }
    public ArrayList<DiscountReward> getDiscountRewards() { return discountRewards; }
    public void setDiscountRewards(ArrayList<DiscountReward> discountRewards) { this.discountRewards = discountRewards; }
    public SaleEventCampaign getSaleEventCampaign() { return saleEventCampaign; }
    public void setSaleEventCampaign(SaleEventCampaign saleEventCampaign) { this.saleEventCampaign = saleEventCampaign; }
    public int getNewFansCount() { return newFansCount; }
    public void setNewFansCount(int newFansCount) { this.newFansCount = newFansCount; }
    public int getFanUnlocks() { return fanUnlocks; }
    public void setFanUnlocks(int fanUnlocks) { this.fanUnlocks = fanUnlocks; }
    public boolean hasFanCreditsOnly() { return fanCreditsOnly; }
    public void setFanCreditsOnly(boolean fanCreditsOnly) { this.fanCreditsOnly = fanCreditsOnly; }
    public boolean isMyFansUnlocked() { return myFansUnlocked; }
    public void setMyFansUnlocked(boolean myFansUnlocked) { this.myFansUnlocked = myFansUnlocked; }
    public String getMyFansUnlockExpiry() { return myFansUnlockExpiry; }
    public void setMyFansUnlockExpiry(String myFansUnlockExpiry) { this.myFansUnlockExpiry = myFansUnlockExpiry; }
    public int getViewedMeCount() { return viewedMeCount; }
    public void setViewedMeCount(int viewedMeCount) { this.viewedMeCount = viewedMeCount; }
    public int getPendingInboxCount() { return pendingInboxCount; }
    public void setPendingInboxCount(int pendingInboxCount) { this.pendingInboxCount = pendingInboxCount; }
    public int getNotificationCount() { return notificationCount; }
    public void setNotificationCount(int notificationCount) { this.notificationCount = notificationCount; }
    public int getNewRewardCount() { return newRewardCount; }
    public void setNewRewardCount(int newRewardCount) { this.newRewardCount = newRewardCount; }
    public ArrayList<Integer> getLikedUserIds() { return likedUserIds; }
    public void setLikedUserIds(ArrayList<Integer> likedUserIds) { this.likedUserIds = likedUserIds; }
    public ArrayList<Integer> getMatchedUserIds() { return matchedUserIds; }
    public void setMatchedUserIds(ArrayList<Integer> matchedUserIds) { this.matchedUserIds = matchedUserIds; }
    public ArrayMap<Integer, Integer> getCharmCounts() { return charmCounts; }
    public void setCharmCounts(ArrayMap<Integer, Integer> charmCounts) { this.charmCounts = charmCounts; }
    public ArrayList<UserPhoto> getPhotos() { return photos; }
    public void setPhotos(ArrayList<UserPhoto> photos) { this.photos = photos; }
    public ArrayList<UserVideo> getVideos() { return videos; }
    public void setVideos(ArrayList<UserVideo> videos) { this.videos = videos; }
    public int getMainPhotoId() { return mainPhotoId; }
    public void setMainPhotoId(int mainPhotoId) { this.mainPhotoId = mainPhotoId; }
    public int getMainVideoId() { return mainVideoId; }
    public void setMainVideoId(int mainVideoId) { this.mainVideoId = mainVideoId; }
    public ArrayList<Label> getLabels() { return labels; }
    public void setLabels(ArrayList<Label> labels) { this.labels = labels; }
    public ArrayList<Integer> getWarningThresholds() { return warningThresholds; }
    public void setWarningThresholds(ArrayList<Integer> warningThresholds) { this.warningThresholds = warningThresholds; }
    public ChannelSettings getChannelSettings() { return channelSettings; }
    public void setChannelSettings(ChannelSettings channelSettings) { this.channelSettings = channelSettings; }
    public PhotoSetting getPhotoSetting() { return photoSetting; }
    public void setPhotoSetting(PhotoSetting photoSetting) { this.photoSetting = photoSetting; }
    public UserSetting getUserSetting() { return userSetting; }
    public void setUserSetting(UserSetting userSetting) { this.userSetting = userSetting; }
    public int[] getBlockedUserIds() { return blockedUserIds; }
    public void setBlockedUserIds(int[] blockedUserIds) { this.blockedUserIds = blockedUserIds; }
    public int[] getRemindedUserIds() { return remindedUserIds; }
    public void setRemindedUserIds(int[] remindedUserIds) { this.remindedUserIds = remindedUserIds; }
    public int[] getLabelIds() { return labelIds; }
    public void setLabelIds(int[] labelIds) { this.labelIds = labelIds; }
    // labelSetting, warningInfo, settings and config have getters only; Gson is their only writer
    // in this class.
    public LabelSetting getLabelSetting() { return labelSetting; }
    public WarningInfo getWarningInfo() { return warningInfo; }
    public DiscountReward getDiscountReward() { return discountReward; }
    public void setDiscountReward(DiscountReward discountReward) { this.discountReward = discountReward; }
    public VerificationResult getVerificationResult() { return verificationResult; }
    public void setVerificationResult(VerificationResult verificationResult) { this.verificationResult = verificationResult; }
    public Settings getSettings() { return settings; }
    public Config getConfig() { return config; }
    public Map<String, Object> getPreferences() { return preferences; }
    public void setPreferences(Map<String, Object> preferences) { this.preferences = preferences; }

    /** What the server charges and allows: action costs, credit rules, ad pacing and account flags. */
    public static class Settings {
        @SerializedName("costs")
        private Costs costs;
        @SerializedName("credit_rules")
        private CreditRules creditRules;
        @SerializedName("say_hi_setting")
        private SayHiSetting sayHiSetting;
        /**
         * The interstitial and banner values are primitives, so absent keys read as false or 0.
         * What a zero frequency or interval means is left to the callers.
         */
        @SerializedName("interstitial_enabled")
        private boolean interstitialEnabled;
        @SerializedName("interstitial_frequency")
        private int interstitialFrequency;
        @SerializedName("interstitial_interval_hours")
        private int interstitialIntervalHours;
        @SerializedName("ad_free_hours")
        private int adFreeHours;
        @SerializedName("banner_enabled")
        private boolean bannerEnabled;
        @SerializedName("banner_delay_hours")
        private int bannerDelayHours;
        @SerializedName("premium")
        private boolean premium;
        /**
         * No User method reads plus; only its getter exposes it, unlike premium and verified.
         */
        @SerializedName("plus")
        private boolean plus;
        @SerializedName("verified")
        private boolean verified;

        public Costs getCosts() { return costs; }
        public CreditRules getCreditRules() { return creditRules; }
        public SayHiSetting getSayHiSetting() { return sayHiSetting; }
        public boolean isInterstitialEnabled() { return interstitialEnabled; }
        public int getInterstitialFrequency() { return interstitialFrequency; }
        public int getInterstitialIntervalHours() { return interstitialIntervalHours; }
        public int getAdFreeHours() { return adFreeHours; }
        public boolean isBannerEnabled() { return bannerEnabled; }
        public int getBannerDelayHours() { return bannerDelayHours; }
        public boolean isPremium() { return premium; }
        public boolean isPlus() { return plus; }
        public boolean isVerified() { return verified; }

        /**
         * Both costs are plain ints and read as 0 when missing.
         */
        public static class Costs {
            @SerializedName("remind_cost")
            private int remindCost;
            @SerializedName("charm_cost")
            private int charmCost;

            public int getRemindCost() { return remindCost; }
            public int getCharmCost() { return charmCost; }
        }

        /** The two rule sets; User.usesPrimaryCreditRule() picks one. */
        public static class CreditRules {
            /**
             * Either rule is null if the server omits it, so callers that follow
             * usesPrimaryCreditRule must handle null.
             */
            @SerializedName("primary_rule")
            private CreditRule primaryRule;
            @SerializedName("secondary_rule")
            private CreditRule secondaryRule;

            public CreditRule getPrimaryRule() { return primaryRule; }
            public CreditRule getSecondaryRule() { return secondaryRule; }
        }

        /**
         * This holds a single cost value, nested under say_hi_setting in the JSON.
         */
        public static class SayHiSetting {
            @SerializedName("coin_cost")
            private int coinCost;

            public int getCoinCost() { return coinCost; }
        }
    }

    /** Meet-deck configuration: prices, profile lists, special-card and ad timing, free coins, report reasons. */
    public static class Config {
        @SerializedName("prices")
        private Prices prices;
        /**
         * The trait and hobby lists are separate lists of AvailableItem; each is null when its key
         * is absent.
         */
        @SerializedName("primary_traits")
        private ArrayList<AvailableItem> primaryTraits;
        @SerializedName("secondary_traits")
        private ArrayList<AvailableItem> secondaryTraits;
        @SerializedName("hobbies")
        private ArrayList<AvailableItem> hobbies;
        /**
         * The hour and step values are primitives that read as 0 when missing; nothing here checks
         * their ranges.
         */
        @SerializedName("special_card_hours")
        private int specialCardHours;
        @SerializedName("interstitial_step")
        private int interstitialStep;
        @SerializedName("interstitial_max")
        private int interstitialMax;
        @SerializedName("ad_refresh_hours")
        private int adRefreshHours;
        /**
         * This shares the JSON key credit_rules with Settings but has a different type,
         * CreditLimits. The two sit in separate objects, so Gson parses each with its own class.
         */
        @SerializedName("credit_rules")
        private CreditLimits creditRules;
        @SerializedName("reward_video_credits")
        private int rewardVideoCredits;
        /**
         * A missing key reads as false, which switches the feature off.
         */
        @SerializedName("free_chat_enabled")
        private boolean freeChatEnabled;
        @SerializedName("report_settings")
        private ReportSettings reportSettings;

        public Prices getPrices() { return prices; }
        public ArrayList<AvailableItem> getPrimaryTraits() { return primaryTraits; }
        public ArrayList<AvailableItem> getSecondaryTraits() { return secondaryTraits; }
        public ArrayList<AvailableItem> getHobbies() { return hobbies; }
        public int getSpecialCardHours() { return specialCardHours; }
        public int getInterstitialStep() { return interstitialStep; }
        public int getInterstitialMax() { return interstitialMax; }
        public int getAdRefreshHours() { return adRefreshHours; }
        public CreditLimits getCreditRules() { return creditRules; }
        public int getRewardVideoCredits() { return rewardVideoCredits; }
        public boolean isFreeChatEnabled() { return freeChatEnabled; }
        public ReportSettings getReportSettings() { return reportSettings; }

        /**
         * This holds only the hi price; it reads as 0 if the key is missing.
         */
        public static class Prices {
            @SerializedName("hi_price")
            private int hiPrice;

            public int getHiPrice() { return hiPrice; }
        }

        /** Below its limit of credits a user is offered free coins; women and others have their own. */
        public static class CreditLimits {
            /**
             * Either limit object may be null when the server omits it.
             */
            @SerializedName("female")
            private Limit female;
            @SerializedName("others")
            private Limit others;

            public Limit getFemale() { return female; }
            public Limit getOthers() { return others; }
        }

        /** The reasons offered when reporting a chat and when reporting a profile in the feed. */
        public static class ReportSettings {
            /**
             * Both lists are null when absent. Each entry is a ReportReason with its own
             * sub-reasons.
             */
            @SerializedName("inbox_report_reasons")
            private ArrayList<ReportReason> inboxReportReasons;
            @SerializedName("feed_report_reasons")
            private ArrayList<ReportReason> feedReportReasons;

            public ArrayList<ReportReason> getInboxReportReasons() { return inboxReportReasons; }
            public ArrayList<ReportReason> getFeedReportReasons() { return feedReportReasons; }
        }

        /**
         * Wraps a single int so that it matches the JSON object nested under each key, as in
         * {"limit": n}.
         */
        public static class Limit {
            @SerializedName("limit")
            private int limit;

            public int getLimit() { return limit; }
        }
    }

    // This arrives with the user but is not stored in Room, because labelSetting is @Ignore.
    // availableLabels offers the choices, while the user's own picks are in labels and labelIds.
    public static class LabelSetting {
        @SerializedName("labels_enabled")
        private boolean labelsEnabled;
        @SerializedName("available_labels")
        private ArrayList<Label> availableLabels;

        public boolean isLabelsEnabled() { return labelsEnabled; }
        public ArrayList<Label> getAvailableLabels() { return availableLabels; }
    }
}
