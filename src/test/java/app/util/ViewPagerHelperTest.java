/*
 * Checks that fixRecyclerViewId gives the pager's inner list an id from 9999 inclusive up to 19999
 * exclusive.
 */
package app.util;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerHelperTest {

    @Test
    public void givesThePagersListAnIdInRange() {
        ViewPager2 pager = new ViewPager2(RuntimeEnvironment.getApplication());
        ViewPagerHelper.Companion.fixRecyclerViewId(pager);
        // ViewPager2 holds its RecyclerView as its first child, so child 0 is the view whose id
        // was changed.
        int id = ((RecyclerView) pager.getChildAt(0)).getId();
        assertTrue(id >= 9999 && id < 19999);
    }
}
