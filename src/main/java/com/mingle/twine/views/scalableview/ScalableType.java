/*
 * Ways CustomExoPlayerView can fit video; CENTER_CROP is the only one.
 */
package com.mingle.twine.views.scalableview;

public enum ScalableType {
    CENTER_CROP
}
