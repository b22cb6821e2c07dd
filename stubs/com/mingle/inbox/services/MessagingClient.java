// Stands in for the maker's inbox library (not served): the messaging client, which makes the inbox's requests to
// the server's inbox routes (at the app's configured base URL, signed in with the user's auth token), and the
// action-token settings it signs its requests with.
package com.mingle.inbox.services;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.global.model.response.ActionTokenSettingResponse;

import java.io.IOException;

import app.core.AppConfig;
import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import tokens.ActionTokenStorage;

public class MessagingClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final TokenManager tokenManager;
    private final OkHttpClient http = new OkHttpClient();
    private String authToken;

    public MessagingClient(Context context) {
        tokenManager = new TokenManager(context.getApplicationContext());
    }

    public TokenManager getTokenManager() {
        return tokenManager;
    }

    /**
     * Sends a text into the conversation, or, without one (0), to the inbox user, in the conversation the two have
     * open or a new one; answers the conversation's id.
     */
    public Single<Integer> sendMessage(int conversationId, int inboxUserId, String text) {
        return Single.fromCallable(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("conversation_id", conversationId);
            body.addProperty("inbox_user_id", inboxUserId);
            body.addProperty("text", text);
            return call("POST", "messages", body).getAsJsonObject().get("conversation_id").getAsInt();
        });
    }

    void signIn(String authToken) {
        this.authToken = authToken;
    }

    /** One request to the inbox routes (a body for POST); an error answer throws with the server's message. */
    JsonElement call(String method, String path, JsonObject body) throws IOException {
        Request request = new Request.Builder().url(AppConfig.apiBaseUrl + "/inbox/" + path)
                .header("Auth-Token", String.valueOf(authToken))
                .method(method, body == null ? null : RequestBody.create(body.toString(), JSON))
                .build();
        try (Response response = http.newCall(request).execute()) {
            JsonElement answer = JsonParser.parseString(response.body().string());
            if (!response.isSuccessful()) {
                throw new IOException(answer.getAsJsonObject().get("message").getAsString());
            }
            return answer;
        }
    }

    public static class TokenManager {
        private final Context context;
        private ActionTokenSettingResponse settings;

        TokenManager(Context context) {
            this.context = context;
        }

        /** Reloads the stored settings. */
        public void refresh() {
            settings = ActionTokenStorage.load(context);
        }

        public ActionTokenSettingResponse getSettings() {
            return settings;
        }
    }
}
