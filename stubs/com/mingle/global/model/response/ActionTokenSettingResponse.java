// Stands in for the maker's global library (not served): the server's Action-Token settings.
package com.mingle.global.model.response;

import com.google.gson.annotations.SerializedName;
import com.mingle.global.model.ActionTokenSetting;

import java.util.List;

public class ActionTokenSettingResponse {
    @SerializedName("action_tokens")
    private List<ActionTokenSetting> actionTokens;
    @SerializedName("version")
    private String version;

    public ActionTokenSettingResponse(List<ActionTokenSetting> actionTokens, String version) {
        this.actionTokens = actionTokens;
        this.version = version;
    }

    public List<ActionTokenSetting> getActionTokens() {
        return actionTokens;
    }

    public String getVersion() {
        return version;
    }
}
