package com.mingle.twine.views.scalableview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

/** A TextureView that scales the video it shows by the content size and a {@link ScalableType}. */
public class CustomExoPlayerView extends TextureView {
    private int contentWidth;
    private int contentHeight;
    private ScalableType scalableType;

    public CustomExoPlayerView(Context context) {
        this(context, null);
    }

    public CustomExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public void setScalableType(ScalableType scalableType) {
        this.scalableType = scalableType;
        scale();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scale();
    }

    private void scale() {
        int w = getWidth(), h = getHeight();
        if (scalableType == null || contentWidth <= 0 || contentHeight <= 0 || w <= 0 || h <= 0) return;
        // The texture is stretched to the view; CENTER_CROP rescales it to the content's aspect,
        // filling the view and cropping the overflow around the centre.
        float s = Math.max((float) w / contentWidth, (float) h / contentHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(s * contentWidth / w, s * contentHeight / h, w / 2f, h / 2f);
        setTransform(matrix);
    }
}
