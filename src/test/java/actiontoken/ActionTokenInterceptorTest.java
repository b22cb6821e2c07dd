/*
 * A Robolectric test of ActionTokenInterceptor against a MockWebServer. setUp starts the server,
 * stores one "like" setting with fields user_ids, source and to, and builds an OkHttp client with
 * the interceptor for the server address and a salt. send queues an empty response, makes a GET or
 * a JSON POST, and returns the request the server received, so tests can read the headers the
 * interceptor added.
 */
package actiontoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.helpers.TokenUtils;
import com.mingle.global.model.ActionTokenSetting;
import com.mingle.global.model.response.ActionTokenSettingResponse;

import java.util.Arrays;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tokens.ActionTokenStorage;

@RunWith(RobolectricTestRunner.class)
public class ActionTokenInterceptorTest {
    private final MockWebServer server = new MockWebServer();
    private OkHttpClient client;
    private String address;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The trailing slash is removed so address + "/" + path has exactly one slash.
        address = server.url("/").toString().replaceAll("/$", "");
        Context context = RuntimeEnvironment.getApplication();
        ActionTokenSetting like = new ActionTokenSetting("like", "users/\\d+/like", Arrays.asList("user_ids", "source", "to"));
        // Passing null as the stored response makes this setting the only one saved, with version
        // "1".
        ActionTokenStorage.save(context, new ActionTokenSettingResponse(Collections.singletonList(like), "1"), null);
        client = new OkHttpClient.Builder().addInterceptor(new ActionTokenInterceptor(context, address, "salt")).build();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RecordedRequest send(String path, String json) throws Exception {
        // A response is queued first, so the call completes instead of waiting for the server.
        server.enqueue(new MockResponse());
        Request.Builder request = new Request.Builder().url(address + "/" + path);
        if (json != null) {
            request.post(RequestBody.create(json, MediaType.get("application/json")));
        }
        // Closing the response releases the connection before the recorded request is taken.
        client.newCall(request.build()).execute().close();
        return server.takeRequest();
    }

    @Test
    public void signsMatchingRequestWithBodyAndQueryFields() throws Exception {
        // device_id comes from the query as q1, not the body's b1. The signed path is the action
        // name joined to the request path.
        RecordedRequest recorded = send("users/7/like?to=9&device_id=q1",
                "{\"device_id\":\"b1\",\"user_ids\":[\"3\",\"1\"],\"to\":\"5\",\"other\":\"x\"}");
        // Fields in the setting's order, arrays sorted, a missing field empty; the query wins.
        assertEquals(TokenUtils.generateActionToken("salt", "like/users/7/like", "q1", "1,3//9"),
                recorded.getHeader("Action-Token"));
    }

    @Test
    public void leavesOtherRequestsUnsigned() throws Exception {
        // This path does not match the only stored pattern, so no header is added.
        assertNull(send("users/7/block", "{}").getHeader("Action-Token"));
    }
}
