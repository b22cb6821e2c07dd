/*
 * Declares the server's endpoints for Retrofit. Paths are relative and resolve under the base
 * address plus a slash. @Body objects and maps are serialized by Gson, @Query and @QueryMap values
 * go into the query string, and @Path fills the id segment. Returns are RxJava 2 Single,
 * Observable, Flowable or Completable, and a Completable ignores any answer body. ApiClient's
 * adapter factory makes each of them subscribe on io and deliver on the main thread.
 */
package app.user;

import com.google.gson.JsonObject;
import com.mingle.global.model.response.ActionTokenSettingResponse;
import com.mingle.twine.models.CreditProduct;
import com.mingle.twine.models.DiscountReward;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.FeedVideo;
import com.mingle.twine.models.GDPRInformation;
import com.mingle.twine.models.IapTransaction;
import com.mingle.twine.models.IceBreakMessage;
import com.mingle.twine.models.Label;
import com.mingle.twine.models.OnBoarding;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.Register;
import com.mingle.twine.models.requests.ReportUser;
import com.mingle.twine.models.requests.UpdateFeedSearchHidden;
import com.mingle.twine.models.requests.UpdateUserSetting;
import com.mingle.twine.models.requests.UploadMedia;
import com.mingle.twine.models.response.FeedUserResponse;
import com.mingle.twine.models.response.GDPRStatus;
import com.mingle.twine.models.response.GetInboxUserIdResponse;
import com.mingle.twine.models.response.MyFansCountResponse;
import com.mingle.twine.models.response.NewsFromLastLogin;
import com.mingle.twine.models.response.PlaceResponse;
import com.mingle.twine.models.response.RewindResponse;
import com.mingle.twine.models.response.UnlockFanResponse;
import com.mingle.twine.models.response.UnlockMyFansResponse;
import com.mingle.twine.models.response.amazons3.S3PhotoResponse;
import com.mingle.twine.models.response.amazons3.S3PhotoVerificationResponse;
import com.mingle.twine.models.response.amazons3.S3VideoResponse;
import com.mingle.twine.models.response.charm.CharmSendResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/** The server's calls; ApiClient builds it and hands it out through getApi(). */
public interface TwineApi {
    /**
     * login_type goes as a query parameter beside the Register body. ApiClient has no wrapper for
     * this call, so it is reached through getApi().
     */
    @POST("users")
    Single<User> signUp(@Body Register request, @Query("login_type") int loginType);

    /**
     * The body is the map that ApiClient.login builds: Base's parameters plus email and password.
     */
    @POST("sessions")
    Single<User> login(@Body Map<String, Object> body);

    @POST("passwords/forgot")
    Completable forgotPassword(@Body Map<String, Object> body);

    /**
     * reset_token is present only when ApiClient.resetPassword was given one.
     */
    @POST("passwords/reset")
    Completable resetPassword(@Body Map<String, Object> body);

    @DELETE("users/{id}")
    Completable deleteAccount(@Path("id") int userId);

    /**
     * This call and the next three have no ApiClient wrapper; callers supply their own query map
     * or body.
     */
    @GET("gdpr/status")
    Single<GDPRStatus> getGDPRStatus(@QueryMap Map<String, Object> params);

    @GET("gdpr/information")
    Single<GDPRInformation> getGDPRInformation(@QueryMap Map<String, Object> params);

    @GET("onboarding")
    Single<OnBoarding> fetchOnBoarding(@QueryMap Map<String, Object> params);

    @POST("users/{id}/invites")
    Completable inviteFriend(@Path("id") int userId, @Body Map<String, Object> body);

    @GET("users/{id}")
    Single<User> fetchUser(@Path("id") int userId, @QueryMap Map<String, Object> params);

    /**
     * Observable here while fetchUser is a Single; Retrofit's adapter still emits the one User and
     * then completes.
     */
    @PUT("users/{id}")
    Observable<User> updateUser(@Path("id") int userId, @Body User user);

    @PUT("users/{id}/settings")
    Observable<Object> updateUserSetting(@Path("id") int userId, @Body UpdateUserSetting request);

    @PUT("users/{id}/feed_search_hidden")
    Observable<Object> updateFeedSearchHidden(@Path("id") int userId, @Body UpdateFeedSearchHidden request);

    @PUT("users/{id}/labels")
    Observable<ArrayList<Label>> updateLabels(@Path("id") int userId, @Body Map<String, Object> params);

    @PUT("users/{id}/activity_status")
    Completable updateActivityStatus(@Path("id") int userId, @Body Map<String, Object> params);

    @GET("users/{id}/inbox_user_id")
    Single<GetInboxUserIdResponse> getInboxUserId(@Path("id") int userId);

    @GET("users/{id}/news")
    Single<NewsFromLastLogin> getNewsFromLastLogin(@Path("id") int userId, @QueryMap Map<String, Object> params);

    /**
     * Same path as the paged overload below. Without parameters, the request carries no page or
     * exclusions.
     */
    @GET("feed_users")
    Single<ArrayList<FeedUser>> getFeedUsers();

    @GET("feed_videos")
    Single<List<FeedVideo>> getFeedVideos(@Query("page") int page);

    /**
     * Retrofit repeats a List query once per element, so ids 3 and 7 become
     * excluded_ids[]=3&excluded_ids[]=7.
     */
    @GET("feed_users")
    Single<List<FeedUser>> getFeedUsers(@Query("page") int page, @Query("excluded_ids[]") List<Object> excludedUserIds);

    @GET("online_users")
    Single<List<FeedUser>> getOnlineUsers(@Query("page") int page);

    @GET("users/{id}/liked")
    Single<List<FeedUser>> getPeopleILiked(@Path("id") int userId, @Query("page") int page);

    @GET("users/{id}/viewers")
    Single<List<FeedUser>> getWhoViewedMe(@Path("id") int userId, @Query("page") int page);

    /**
     * options arrive already merged with Base's parameters by ApiClient.like.
     */
    @POST("users/{id}/like")
    Completable like(@Path("id") int userId, @Body Map<String, Object> options);

    @POST("users/{id}/remind")
    Completable remind(@Path("id") int userId);

    @POST("users/{id}/charm")
    Single<CharmSendResponse> sendCharm(@Path("id") int userId, @Body Map<String, Object> options);

    @POST("users/{id}/rewind")
    Single<RewindResponse> rewind(@Path("id") int userId);

    /**
     * POST blocks and DELETE on the same path unblocks. ApiClient exposes unblock twice, as
     * unblockUserRequest and unblockUser.
     */
    @POST("users/{id}/block")
    Completable blockUser(@Path("id") int userId);

    @DELETE("users/{id}/block")
    Completable unblockUser(@Path("id") int userId);

    @GET("users/{id}/blocked")
    Single<List<FeedUser>> getBlockedUsers(@Path("id") int userId);

    @POST("users/{id}/reports")
    Single<Object> reportUser(@Path("id") int userId, @Body ReportUser report);

    @GET("users/{id}/fans")
    Single<FeedUserResponse> getMyFans(@Path("id") int userId, @Query("cursor") String cursor);

    @GET("users/{id}/fans/count")
    Single<MyFansCountResponse> getMyFansCount(@Path("id") int userId);

    /**
     * A DELETE with no body; only the id in the path is sent.
     */
    @DELETE("users/{id}/fans/new_count")
    Completable resetNewFansCount(@Path("id") int userId);

    /**
     * This id is the fan's, unlike the user id of unlockMyFans, whose days go in the query.
     */
    @POST("fans/{id}/unlock")
    Single<UnlockFanResponse> unlockFan(@Path("id") int fanId);

    @POST("users/{id}/fans/unlock")
    Single<UnlockMyFansResponse> unlockMyFans(@Path("id") int userId, @Query("days") int days);

    /**
     * Photos and videos upload through an Observable and the verification photo through a Single;
     * all three send an UploadMedia body.
     */
    @POST("photos")
    Observable<S3PhotoResponse> uploadPhoto(@Body UploadMedia media);

    @POST("videos")
    Observable<S3VideoResponse> uploadVideo(@Body UploadMedia media);

    /**
     * The media token travels in the query string of the DELETE; ApiClient fires these calls
     * without waiting.
     */
    @DELETE("photos/{id}")
    Completable deletePhoto(@Path("id") int mediaId, @Query("token") String token);

    @DELETE("videos/{id}")
    Completable deleteVideo(@Path("id") int mediaId, @Query("token") String token);

    /**
     * Base is the whole JSON body here, not merged into a map.
     */
    @PUT("photos/{id}/main")
    Completable setMainPhoto(@Path("id") int mediaId, @Body Base base);

    @PUT("videos/{id}/main")
    Completable setMainVideo(@Path("id") int mediaId, @Body Base base);

    @POST("verification/photo")
    Single<S3PhotoVerificationResponse> uploadVerificationPhoto(@Body UploadMedia media);

    @POST("users/{id}/verification/check")
    Completable checkVerification(@Path("id") int userId);

    @POST("verification/refresh")
    Completable refreshVerification();

    @GET("places")
    Single<PlaceResponse> searchPlaces(@Query("country_code") String countryCode, @Query("query") String query);

    @GET("discount_offers")
    Single<ArrayList<DiscountReward>> getDiscountOffers();

    @GET("credit_products")
    Single<List<CreditProduct>> getCreditProducts(@Query("country_code") String countryCode, @Query("type") String type);

    @GET("daily_set")
    Single<ArrayList<FeedUser>> fetchDailySet();

    /**
     * GET fetches the set, and a POST on the same path sends ids back. Its Flowable emits the
     * parsed JSON answer once.
     */
    @POST("daily_set")
    Flowable<JsonObject> sendDailySetIds(@Body Map<String, Object> body);

    @GET("ice_break_messages")
    Single<List<IceBreakMessage>> getIceBreakMessages();

    @POST("iap_transactions")
    Single<User> processIapTransaction(@Body IapTransaction transaction);

    /**
     * Sends the stored settings as the body and answers with a response of the same type.
     */
    @POST("action_tokens/sync")
    Single<ActionTokenSettingResponse> syncActionTokens(@Body ActionTokenSettingResponse stored);
}
