/*
 * Holds the target width and height for photos, plus a nested VerifyPhotoSize. Gson or the
 * constructor fills it, and only getters follow. User stores it in a column through
 * PhotoSettingConverter.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

/** Sizes that uploaded photos, and verification photos, are scaled to. */
public class PhotoSetting {
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    /**
     * This is null when the server omits verify_photo_size, in which case getValue returns null.
     */
    @SerializedName("verify_photo_size")
    private VerifyPhotoSize verifyPhotoSize;

    public PhotoSetting(int width, int height, VerifyPhotoSize verifyPhotoSize) {
        this.width = width;
        this.height = height;
        this.verifyPhotoSize = verifyPhotoSize;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The verification photo size. */
    public VerifyPhotoSize getValue() {
        return verifyPhotoSize;
    }
}
