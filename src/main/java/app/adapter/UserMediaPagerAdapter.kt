/*
 * Shows a user's media as ViewPager2 pages and reapplies the page-click listener on every bind.
 */
package app.adapter

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import app.feed.ui.FeedMediaItemFragment
import com.mingle.twine.models.UserMedia

/** A user's photos and videos, one FeedMediaItemFragment per page; a tap on a page goes to onPageClick. */
class UserMediaPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle, private val media: List<UserMedia>?,
    private val onPageClick: View.OnClickListener? = null) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount() = media?.size ?: 0

    /**
     * media!! holds because getItemCount is 0 when media is null, so no fragment is requested
     * then.
     */
    override fun createFragment(position: Int): Fragment = FeedMediaItemFragment.newInstance(media!![position])

    override fun onBindViewHolder(holder: FragmentViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // Set on each bind so recycled holders get it too; a null onPageClick clears any earlier
        // listener.
        holder.itemView.setOnClickListener(onPageClick)
    }
}
