package app.util;

import android.view.View;

/** A click listener whose subclasses handle clicks in onViewClick. */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View view);
}
