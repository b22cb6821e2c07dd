// Stands in for the maker's inbox library (not served): the messaging client and the action-token
// settings it signs its requests with.
package com.mingle.inbox.services;

import android.content.Context;

import com.mingle.global.model.response.ActionTokenSettingResponse;

import tokens.ActionTokenStorage;

public class MessagingClient {
    private final TokenManager tokenManager;

    public MessagingClient(Context context) {
        tokenManager = new TokenManager(context.getApplicationContext());
    }

    public TokenManager getTokenManager() {
        return tokenManager;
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
