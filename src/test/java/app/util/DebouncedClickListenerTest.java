/*
 * Checks that a listener built with a 300 ms window passes the first of two immediate clicks to
 * onDebouncedClick and drops the second, then passes a third click made after the clock has moved
 * on.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebouncedClickListenerTest {
    private int clicks;

    @Test
    public void doubleClickFiresOnceAndALaterClickFiresAgain() {
        DebouncedClickListener listener = new DebouncedClickListener(300L) {
            @Override
            public void onDebouncedClick(View v) {
                clicks++;
            }
        };
        listener.onClick(null);
        listener.onClick(null);
        assertEquals(1, clicks);
        // Moves the Robolectric clock ahead by exactly the 300 ms window, so the third click falls
        // on the window's edge and must still count, giving 2.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 300);
        listener.onClick(null);
        assertEquals(2, clicks);
    }
}
