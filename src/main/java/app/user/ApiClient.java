/*
 * Builds one Retrofit TwineApi over an OkHttp client and forwards most calls to it. Some calls
 * first merge Base's device parameters into the body through withBase. The instance is created
 * lazily from the application context and AppConfig.apiBaseUrl, and setBaseUrl drops it so the
 * next getInstance builds against the new address. Interceptors run in the order added, so the
 * error handler's check wraps the whole chain and sees the answer to the already signed request.
 * Endpoint return types are adapted by the nested factory at the end.
 */
package app.user;

import android.content.Context;

import actiontoken.ActionTokenInterceptor;
import app.core.AppConfig;
import app.helpers.ErrorLogger;

import com.google.gson.JsonObject;
import com.innovate.SingaporeSocial.R;
import com.mingle.global.model.response.ActionTokenSettingResponse;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.CreditProduct;
import com.mingle.twine.models.DiscountReward;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.FeedVideo;
import com.mingle.twine.models.IapTransaction;
import com.mingle.twine.models.IceBreakMessage;
import com.mingle.twine.models.Label;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.ReportUser;
import com.mingle.twine.models.requests.UpdateFeedSearchHidden;
import com.mingle.twine.models.requests.UpdateUserSetting;
import com.mingle.twine.models.requests.UploadMedia;
import com.mingle.twine.models.response.FeedUserResponse;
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

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's server. Every call runs on io and delivers on the main thread; requests carry the
 * auth token in the Auth-Token header, and signed actions an Action-Token.
 */
public class ApiClient {
    /**
     * Read and replaced only under the class lock, through getInstance and setBaseUrl.
     */
    private static ApiClient instance;

    private final Context context;
    private final TwineApi api;
    /**
     * Kept as a field so that reloadActionTokens reaches the same interceptor instance the client
     * uses.
     */
    private final ActionTokenInterceptor actionTokens;

    private ApiClient(Context context, String baseUrl) {
        this.context = context;
        // Trailing slashes are cut, so "api//" becomes "api". The action-token interceptor then
        // gets the bare address, and the single "/" appended for Retrofit is never doubled;
        // Retrofit needs a base URL that ends in a slash.
        String address = baseUrl.replaceAll("/+$", "");
        actionTokens = new ActionTokenInterceptor(context, address, context.getString(R.string.tw_action_token_salt));
        // The first interceptor calls chain.proceed and passes the final response through
        // ErrorHandler.check. Every answer is therefore inspected, including those of calls whose
        // callers ignore errors.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> TwineApplication.getInstance().getErrorHandler().check(chain.proceed(chain.request())))
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // The token is read for each request, so a login or logout takes effect
                    // without rebuilding the client. With no token, the request goes out
                    // unchanged.
                    String token = new Base(context).getToken();
                    return chain.proceed(token == null ? request : request.newBuilder().header("Auth-Token", token).build());
                })
                .addInterceptor(actionTokens)
                .build();
        // TwineApi's paths are relative, so they resolve under the address plus one slash.
        api = new Retrofit.Builder()
                .baseUrl(address + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new MainThreadCallAdapterFactory())
                .build()
                .create(TwineApi.class);
    }

    /**
     * Built with the application context, so the singleton holds no activity. Being synchronized,
     * concurrent first calls create only one instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            Context context = TwineApplication.getInstance().getApplicationContext();
            instance = new ApiClient(context, AppConfig.apiBaseUrl);
        }
        return instance;
    }

    /** Points the app at another server (the stub server's URL); the next getInstance() builds the client anew. */
    public static synchronized void setBaseUrl(String url) {
        // Trims slashes the same way the constructor does. ApiClient or TwineApi objects already
        // handed out keep the old address.
        AppConfig.apiBaseUrl = url.replaceAll("/+$", "");
        instance = null;
    }

    /**
     * Goes through getInstance, so after setBaseUrl it returns the rebuilt client's api.
     */
    public static TwineApi getApi() {
        return getInstance().api;
    }

    public TwineApi getTwineApi() {
        return api;
    }

    /** Signs requests with the Action-Token settings stored last. */
    public void reloadActionTokens() {
        actionTokens.reloadSettings();
    }

    /** Signs in with email and password; the answer is the user with its auth token. */
    public Single<User> login(String email, String password) {
        // withBase(null) gives only Base's parameters. Email and password are added on top and
        // override any key with the same name.
        Map<String, Object> body = withBase(null);
        body.put("email", email);
        body.put("password", password);
        return api.login(body);
    }

    /** The server mails a reset link to the account with this email. */
    public Completable forgotPassword(String email) { return api.forgotPassword(withBase(Collections.singletonMap("email", email))); }

    /** Sets a new password, for the account of the mailed token or else the signed-in one. */
    public Completable resetPassword(String resetToken, String password) {
        Map<String, Object> body = withBase(Collections.singletonMap("password", password));
        // reset_token is sent only when it is non-null. Otherwise the body holds Base's parameters
        // and the password.
        if (resetToken != null) body.put("reset_token", resetToken);
        return api.resetPassword(body);
    }

    public Completable deleteAccount(int userId) { return api.deleteAccount(userId); }

    /** The device id and token of Base with the given options on top. */
    private Map<String, Object> withBase(Map<String, Object> options) {
        // Base's parameters come first, and putAll lets options overwrite any keys they share.
        // Callers' singletonMap maps are only read; login and resetPassword put into the returned
        // map, so the map from getParams must accept additions.
        Map<String, Object> body = new Base(context).getParams();
        if (options != null) body.putAll(options);
        return body;
    }

    public Observable<ArrayList<Label>> updateLabelsRequest(int userId, Map<String, Object> params) { return api.updateLabels(userId, params); }

    /**
     * Same endpoint as unblockUser below; both return the Completable untouched.
     */
    public Completable unblockUserRequest(int userId) { return api.unblockUser(userId); }

    public Observable<Object> updateFeedSearchHiddenRequest(int userId, UpdateFeedSearchHidden request) { return api.updateFeedSearchHidden(userId, request); }

    public Observable<User> updateUserRequest(int userId, User user) { return api.updateUser(userId, user); }

    public Observable<Object> updateUserSettingRequest(int userId, UpdateUserSetting request) { return api.updateUserSetting(userId, request); }

    public Single<ArrayList<FeedUser>> fetchDailySetOfFeedUsers() { return api.fetchDailySet(); }

    /**
     * The ids list goes in the body under "ids", next to Base's parameters.
     */
    public Flowable<JsonObject> sendDailySetIdsRequest(List<Integer> ids) { return api.sendDailySetIds(withBase(Collections.singletonMap("ids", ids))); }

    public Single<List<IceBreakMessage>> getIceBreakMessages() { return api.getIceBreakMessages(); }

    public Single<FeedUserResponse> getMyFans(int userId, String cursor) { return api.getMyFans(userId, cursor); }

    public Observable<S3VideoResponse> uploadVideo(UploadMedia media) { return api.uploadVideo(media); }

    public Observable<S3PhotoResponse> uploadPhoto(UploadMedia media) { return api.uploadPhoto(media); }

    public Single<S3PhotoVerificationResponse> uploadVerificationPhoto(UploadMedia media) { return api.uploadVerificationPhoto(media); }

    public Single<ArrayList<FeedUser>> getFeedUsers() { return api.getFeedUsers(); }
    public Single<List<FeedVideo>> getFeedVideos(int page) { return api.getFeedVideos(page); }

    /** Callers pass a raw List or Map; a wildcard type keeps their stream typed. */
    @SuppressWarnings("unchecked")
    public Single<List<FeedUser>> getFeedUsers(int page, List<?> excludedUserIds) { return api.getFeedUsers(page, (List<Object>) excludedUserIds); }
    public Single<List<FeedUser>> getOnlineUsers(int page) { return api.getOnlineUsers(page); }
    public Single<List<FeedUser>> getPeopleILiked(int userId, int page) { return api.getPeopleILiked(userId, page); }
    public Single<List<FeedUser>> getWhoViewedMe(int userId, int page) { return api.getWhoViewedMe(userId, page); }

    public Single<ActionTokenSettingResponse> syncActionTokens(ActionTokenSettingResponse stored) { return api.syncActionTokens(stored); }

    public Single<GetInboxUserIdResponse> getInboxUserId(int userId) { return api.getInboxUserId(userId); }

    public Single<UnlockFanResponse> unlockFan(int fanId) { return api.unlockFan(fanId); }

    public Single<UnlockMyFansResponse> unlockMyFans(int userId, int days) { return api.unlockMyFans(userId, days); }

    public Completable resetNewFansCount(int userId) { return api.resetNewFansCount(userId); }

    public Single<Object> reportUser(int userId, ReportUser report) { return api.reportUser(userId, report); }

    public Completable checkVerification(int userId) { return api.checkVerification(userId); }

    public Completable refreshVerification() { return api.refreshVerification(); }

    public Single<List<CreditProduct>> getCreditProducts(String countryCode, String type) { return api.getCreditProducts(countryCode, type); }

    /** Sent at once; callers don't wait for the answer. */
    public void deleteVideo(int mediaId, String token) { api.deleteVideo(mediaId, token).subscribe(() -> { }, ErrorLogger::log); }

    /**
     * Like deleteVideo, it is subscribed here and the Disposable is dropped. A failure only
     * reaches ErrorLogger.
     */
    public void deletePhoto(int mediaId, String token) { api.deletePhoto(mediaId, token).subscribe(() -> { }, ErrorLogger::log); }

    /**
     * Base is sent as the whole JSON body, unlike the calls that go through withBase and send a
     * map.
     */
    public Completable setMainPhoto(int mediaId, Base base) { return api.setMainPhoto(mediaId, base); }

    public Completable setMainVideo(int mediaId, Base base) { return api.setMainVideo(mediaId, base); }

    /**
     * options may be null; withBase then sends only Base's parameters.
     */
    public Completable like(int userId, Map<String, Object> options) { return api.like(userId, withBase(options)); }

    public Completable remind(int userId) { return api.remind(userId); }

    public Completable unblockUser(int userId) { return api.unblockUser(userId); }

    public Completable blockUser(int userId) { return api.blockUser(userId); }

    public Single<List<FeedUser>> getBlockedUsers(int userId) { return api.getBlockedUsers(userId); }

    public Single<CharmSendResponse> sendCharm(int userId, Map<String, Object> options) { return api.sendCharm(userId, withBase(options)); }

    public Single<RewindResponse> rewind(int userId) { return api.rewind(userId); }

    public Single<MyFansCountResponse> getMyFansCount(int userId) { return api.getMyFansCount(userId); }

    /**
     * The unchecked cast lets callers pass a raw map, whose entries become query parameters of the
     * news request.
     */
    @SuppressWarnings("unchecked")
    public Single<NewsFromLastLogin> getNewsFromLastLogin(int userId, Map<?, ?> params) { return api.getNewsFromLastLogin(userId, (Map<String, Object>) params); }

    public Single<ArrayList<DiscountReward>> getDiscountOffers() { return api.getDiscountOffers(); }

    public Completable updateActivityStatus(int userId, Map<String, Object> params) { return api.updateActivityStatus(userId, params); }

    public Observable<User> updateUser(int userId, User user) { return api.updateUser(userId, user); }

    public Single<User> fetchUser(int userId, Map<String, Object> params) { return api.fetchUser(userId, params); }

    /** The server verifies the purchase, grants what it bought and answers the updated user. */
    public Single<User> processIapTransaction(IapTransaction transaction) { return api.processIapTransaction(transaction); }

    public Single<PlaceResponse> searchPlaces(String countryCode, String query) { return api.searchPlaces(countryCode, query); }

    /** RxJava 2's adapter with each call subscribed on io and observed on the main thread. */
    private static final class MainThreadCallAdapterFactory extends CallAdapter.Factory {
        /**
         * createWithScheduler makes every adapted call subscribe on Schedulers.io(), so the
         * blocking HTTP work never starts on the caller's thread.
         */
        private final CallAdapter.Factory rx = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());

        @Override
        @SuppressWarnings("unchecked")
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // A null result means the rx adapter declines this return type, and this factory then
            // declines it too.
            CallAdapter<Object, Object> adapter = (CallAdapter<Object, Object>) rx.get(returnType, annotations, retrofit);
            return adapter == null ? null : new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    // Delegated unchanged so that Gson converts the body to the type the rx
                    // adapter expects.
                    return adapter.responseType();
                }

                @Override
                public Object adapt(Call<Object> call) {
                    Object stream = adapter.adapt(call);
                    Scheduler main = AndroidSchedulers.mainThread();
                    // Each reactive type needs its own observeOn. TwineApi declares only Single,
                    // Observable, Flowable and Completable returns, so whatever reaches the last
                    // line is a Completable.
                    if (stream instanceof Single) return ((Single<?>) stream).observeOn(main);
                    if (stream instanceof Observable) return ((Observable<?>) stream).observeOn(main);
                    if (stream instanceof Flowable) return ((Flowable<?>) stream).observeOn(main);
                    return ((Completable) stream).observeOn(main);
                }
            };
        }
    }
}
