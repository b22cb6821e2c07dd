/*
 * Checks against a local stub server that a like is sent signed with an action token once the
 * token settings have been synced and saved. setUp points the client at the started server and
 * runs main-thread results on the trampoline scheduler. tearDown stops the server and resets that
 * scheduler.
 */
package app.user;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mingle.global.model.response.ActionTokenSettingResponse;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Register;

import java.util.ArrayList;
import java.util.Collections;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /**
     * Registers a new account through the raw API and then makes it the session user, so the last
     * call decides who is signed in.
     */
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
    public void likeIsSignedWithAnActionTokenOnceTheSettingsAreSynced() {
        // The first account is the one liked, and the second becomes the signed-in user.
        User other = signUp("Ben");
        signUp("Ada");
        ActionTokenSettingResponse settings = ApiClient.getInstance()
                .syncActionTokens(new ActionTokenSettingResponse(new ArrayList<>(), "")).blockingGet();
        ActionTokenStorage.save(context, settings, null);
        ApiClient.getInstance().like(other.getId(), null).blockingAwait();
        // The server must have recorded exactly one signed action, the like.
        assertEquals(Collections.singletonList("like"), server.signedActions);
    }
}
