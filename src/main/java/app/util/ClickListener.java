package app.util;

import android.view.View;

import listeners.ClickDebouncer;

/**
 * A click listener whose subclasses handle clicks in onViewClick, or in onSingleClick where a time is
 * given: then a click within that many ms of the last one handled is dropped.
 */
public abstract class ClickListener extends ClickDebouncer implements View.OnClickListener {

    public ClickListener() {
        this(0);
    }

    public ClickListener(long time) {
        super(time);
    }

    @Override
    public void onClick(View v) {
        if (!isTooSoon()) onViewClick(v);
    }

    public void onViewClick(View view) {
        onSingleClick(view);
    }

    public void onSingleClick(View view) {
    }
}
