/*
 * Holds a width and height pair that the constructor sets once and getters read back; Gson uses
 * the keys "width" and "height".
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

public class VerifyPhotoSize {
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;

    public VerifyPhotoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
