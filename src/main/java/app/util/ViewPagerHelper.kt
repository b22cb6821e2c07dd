/*
 * Uses reflection to reach ViewPager2's private mRecyclerView field and sets its view id to a
 * random value from 9999 to 19998; any failure, such as a missing field, is only printed.
 */
package app.util

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlin.random.Random

class ViewPagerHelper {

    companion object {
        // Gives the ViewPager2's internal RecyclerView a random id
        fun fixRecyclerViewId(viewPager2: ViewPager2) {
            try {
                val recyclerViewField = viewPager2.javaClass.getDeclaredField("mRecyclerView").apply {
                    isAccessible = true
                };
                val recyclerView = recyclerViewField.get(viewPager2) as RecyclerView
                recyclerView.id = Random.nextInt(9999, 19999)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
