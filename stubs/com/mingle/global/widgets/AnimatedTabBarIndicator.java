// Stands in for the maker's global widgets library (com.mingle.global.widgets, not served here): a row of tab labels
// under which a bar in the theme's accent colour slides to the selected tab; a tap on a label tells the listener.
package com.mingle.global.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AnimatedTabBarIndicator extends LinearLayout {
    private final Paint paint = new Paint();
    private OnTabSelected listener;
    private int selected;
    private float barStart;

    public interface OnTabSelected {
        void onTabSelected(int index);
    }

    public AnimatedTabBarIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        android.util.TypedValue accent = new android.util.TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        paint.setColor(accent.data);
    }

    public void setListener(OnTabSelected listener) {
        this.listener = listener;
    }

    public void setTexts(Context context, String[] texts) {
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(texts[i]);
            tab.setGravity(Gravity.CENTER);
            int index = i;
            tab.setOnClickListener(v -> {
                if (listener != null) listener.onTabSelected(index);
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setSelectedItem(Math.min(selected, Math.max(texts.length - 1, 0)));
    }

    public void setSelectedItem(int index) {
        selected = index;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == index);
        ValueAnimator animator = ValueAnimator.ofFloat(barStart, index);
        animator.addUpdateListener(a -> {
            barStart = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) return;
        float width = (float) getWidth() / getChildCount();
        canvas.drawRect(barStart * width, getHeight() - 6, (barStart + 1) * width, getHeight(), paint);
    }
}
