// Stands in for PlaceHolderView's SwipeDecor (com.mindorks.android:placeholderview, not served here): how cards look and move.
package com.mindorks.placeholderview;

public class SwipeDecor {
    int viewWidth, viewHeight, viewGravity, swipeAnimTime = 200, swipeRotationAngle, swipeInMsgLayoutId, swipeOutMsgLayoutId;
    float swipeMaxChangeAngle = 1f, relativeScale;

    public SwipeDecor setViewWidth(int width) { viewWidth = width; return this; }

    public SwipeDecor setViewHeight(int height) { viewHeight = height; return this; }

    public SwipeDecor setViewGravity(int gravity) { viewGravity = gravity; return this; }

    public SwipeDecor setSwipeAnimTime(int millis) { swipeAnimTime = millis; return this; }

    public SwipeDecor setSwipeMaxChangeAngle(float angle) { swipeMaxChangeAngle = angle; return this; }

    public SwipeDecor setSwipeRotationAngle(int angle) { swipeRotationAngle = angle; return this; }

    public SwipeDecor setRelativeScale(float scale) { relativeScale = scale; return this; }

    public SwipeDecor setSwipeInMsgLayoutId(int layoutId) { swipeInMsgLayoutId = layoutId; return this; }

    public SwipeDecor setSwipeOutMsgLayoutId(int layoutId) { swipeOutMsgLayoutId = layoutId; return this; }
}
