// Stands in for BottomNavigationViewEx (com.github.ittianyu, not served): Material's bottom bar with
// the few extras the main screen calls.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getItemCount() {
        return getMenu().size();
    }

    /** The item view at the position, as the bar lays them out. */
    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        return (BottomNavigationItemView) ((ViewGroup) getChildAt(0)).getChildAt(position);
    }

    /** Without the animation a selected label keeps the size of the others. */
    public void enableAnimation(boolean enable) {
        // In this stub only the label text sizes change, and passing true changes nothing; the
        // library also stops each item's shift and scaling when the animation is turned off.
        if (!enable) {
            for (int i = 0; i < getItemCount(); i++) {
                java.util.List<TextView> labels = labels(getBottomNavigationItemView(i), new java.util.ArrayList<>());
                float size = Float.MAX_VALUE;
                for (TextView label : labels) {
                    size = Math.min(size, label.getTextSize());
                }
                for (TextView label : labels) {
                    label.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
                }
            }
        }
    }

    public void setTypeface(Typeface typeface) {
        for (int i = 0; i < getItemCount(); i++) {
            for (TextView label : labels(getBottomNavigationItemView(i), new java.util.ArrayList<>())) {
                label.setTypeface(typeface);
            }
        }
    }

    private static java.util.List<TextView> labels(View view, java.util.List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                labels(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
