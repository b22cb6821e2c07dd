/*
 * Holds the user's settings as Gson maps them from JSON keys of the same snake_case names, with a
 * plain getter and setter for each field. A key missing from the JSON leaves its field at the Java
 * default: zero for the user id and false for every switch.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

/** The user's own switches: six options and whether others see the online status. */
public class UserSetting {
    /**
     * Owner's user id, mapped from "user_id"; it stays 0 when the key is absent.
     */
    @SerializedName("user_id")
    private int userId;
    /**
     * The six switches map one-to-one to the JSON keys "option1" to "option6"; their getters use
     * the get prefix rather than is.
     */
    @SerializedName("option1")
    private boolean option1;
    @SerializedName("option2")
    private boolean option2;
    @SerializedName("option3")
    private boolean option3;
    @SerializedName("option4")
    private boolean option4;
    @SerializedName("option5")
    private boolean option5;
    @SerializedName("option6")
    private boolean option6;
    /**
     * Mapped from "online_status_visible"; unlike the option getters, its accessor follows the
     * is-prefix convention.
     */
    @SerializedName("online_status_visible")
    private boolean onlineStatusVisible;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean getOption1() {
        return option1;
    }

    public void setOption1(boolean option1) {
        this.option1 = option1;
    }

    public boolean getOption2() {
        return option2;
    }

    public void setOption2(boolean option2) {
        this.option2 = option2;
    }

    public boolean getOption3() {
        return option3;
    }

    public void setOption3(boolean option3) {
        this.option3 = option3;
    }

    public boolean getOption4() {
        return option4;
    }

    public void setOption4(boolean option4) {
        this.option4 = option4;
    }

    public boolean getOption5() {
        return option5;
    }

    public void setOption5(boolean option5) {
        this.option5 = option5;
    }

    public boolean getOption6() {
        return option6;
    }

    public void setOption6(boolean option6) {
        this.option6 = option6;
    }

    public boolean isOnlineStatusVisible() {
        return onlineStatusVisible;
    }

    public void setOnlineStatusVisible(boolean onlineStatusVisible) {
        this.onlineStatusVisible = onlineStatusVisible;
    }
}
