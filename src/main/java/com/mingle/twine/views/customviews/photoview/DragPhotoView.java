/*
 * An image view that can be dragged vertically to dismiss it. A vertical move past the touch slop
 * starts a drag that moves and shrinks the view; on release the view either reports an exit or
 * animates back. The animating flag, set during the spring-back, blocks a new drag until the
 * animation ends.
 */
package com.mingle.twine.views.customviews.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A photo that can be dragged away: while dragged it follows the finger and shrinks (not below the
 * minimum scale); let go far enough down or up it reports an exit, else it springs back.
 */
public class DragPhotoView extends AppCompatImageView {
    public interface OnExitListener {
        void onExit(DragPhotoView view, float startX, float startY, float stopX, float stopY);
    }

    private OnExitListener exitListener;
    private float minScale = 0.5f;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean animating;

    public DragPhotoView(Context context) {
        this(context, null);
    }

    public DragPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExitListener(OnExitListener listener) {
        exitListener = listener;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Offsets from the last down point; on ACTION_DOWN they are stale but unused.
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical movement starts a drag, but once dragging, the view also follows
                // horizontal movement.
                if (!dragging && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && !animating) {
                    dragging = true;
                    cancelLongPress();
                }
                if (dragging) {
                    // Shrinks by the vertical share of the view height, floored at minScale. With
                    // a height of 1000, a 300 px drag gives 0.7, and an 800 px drag gives 0.2,
                    // which is raised to 0.5. The max with 1 avoids dividing by zero before
                    // layout.
                    float scale = Math.max(minScale, 1 - Math.abs(dy) / Math.max(getHeight(), 1));
                    setTranslationX(dx);
                    setTranslationY(dy);
                    setScaleX(scale);
                    setScaleY(scale);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A drag longer than a sixth of the height exits, for example 200 px on a 1200
                    // px view. Without a listener, the view always springs back. A cancel is
                    // handled like a release.
                    if (Math.abs(dy) > getHeight() / 6f && exitListener != null) {
                        exitListener.onExit(this, downX, downY, event.getRawX(), event.getRawY());
                    } else {
                        springBack();
                    }
                    return true;
                }
                break;
        }
        // Events outside a drag still reach the image view, and returning true keeps this view
        // receiving the rest of the gesture.
        super.onTouchEvent(event);
        return true;
    }

    private void springBack() {
        animating = true;
        animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }
                }).start();
    }
}
