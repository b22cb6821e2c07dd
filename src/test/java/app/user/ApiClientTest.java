package app.user;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.mingle.global.model.response.ActionTokenSettingResponse;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Register;
import com.mingle.twine.models.response.BaseError;
import com.mingle.twine.models.response.FeedUserResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.HttpException;
import server.StubServer;
import session.SessionManager;
import tokens.ActionTokenStorage;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final StubServer server = new StubServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Results come on the calling thread instead of the main looper, so the test can block.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        ApiClient.setBaseUrl(server.start());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        RxAndroidPlugins.reset();
    }

    private User signUp(String name) {
        Register register = new Register(context);
        register.setName(name);
        User user = ApiClient.getApi().signUp(register, 1).blockingGet();
        signIn(user);
        return user;
    }

    private void signIn(User user) {
        SessionManager.getInstance().saveUser(user);
    }

    @Test
    public void likeMakesMeAFanOfTheOtherUser() {
        User other = signUp("Ben");
        User me = signUp("Ada");
        ApiClient.getInstance().like(other.getId(), null).blockingAwait();
        signIn(other);
        FeedUserResponse fans = ApiClient.getInstance().getMyFans(other.getId(), null).blockingGet();
        assertEquals(1, fans.getFeeds().size());
        assertEquals(me.getId(), fans.getFeeds().get(0).getId());
    }

    @Test
    public void unlockingFansCostsCoinsAndTooFewGiveAnErrorTheAppReads() throws Exception {
        User me = signUp("Ada");
        ApiClient.getInstance().unlockMyFans(me.getId(), 1).blockingGet();
        Throwable error = ApiClient.getInstance().unlockMyFans(me.getId(), 7).test().awaitDone(5, TimeUnit.SECONDS).errors().get(0);
        BaseError body = new Gson().fromJson(((HttpException) error).response().errorBody().string(), BaseError.class);
        assertEquals("not_enough_credits", body.getCode());
        assertEquals(70, ApiClient.getInstance().fetchUser(me.getId(), new HashMap<>()).blockingGet().getCredits());
    }

    @Test
    public void likeIsSignedWithAnActionTokenOnceTheSettingsAreSynced() {
        User other = signUp("Ben");
        signUp("Ada");
        ActionTokenSettingResponse settings = ApiClient.getInstance()
                .syncActionTokens(new ActionTokenSettingResponse(new ArrayList<>(), "")).blockingGet();
        ActionTokenStorage.save(context, settings, null);
        ApiClient.getInstance().like(other.getId(), null).blockingAwait();
        assertEquals(Collections.singletonList("like"), server.signedActions);
    }
}
