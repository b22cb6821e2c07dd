// Stands in for the maker's global library (not served): one Action-Token setting from the server.
package com.mingle.global.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class ActionTokenSetting {
    @SerializedName("action")
    private String action;
    @SerializedName("path")
    private String path;
    @SerializedName("encrypted_fields")
    private List<String> encryptedFields;

    public ActionTokenSetting(String action, String path, List<String> encryptedFields) {
        this.action = action;
        this.path = path;
        this.encryptedFields = encryptedFields;
    }

    public String getAction() {
        return action;
    }

    public List<String> getEncryptedFields() {
        return encryptedFields;
    }

    /** The path is a regular expression over the request path. */
    public boolean matches(String requestPath) {
        return requestPath.matches(path);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ActionTokenSetting)) return false;
        ActionTokenSetting other = (ActionTokenSetting) o;
        return Objects.equals(action, other.action) && Objects.equals(path, other.path)
                && Objects.equals(encryptedFields, other.encryptedFields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, path, encryptedFields);
    }
}
