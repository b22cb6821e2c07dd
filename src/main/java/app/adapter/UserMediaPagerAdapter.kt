package app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.feed.ui.FeedMediaItemFragment
import com.mingle.twine.models.UserMedia

/** A user's photos and videos, one FeedMediaItemFragment per page. */
class UserMediaPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle, private val media: List<UserMedia>?) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount() = media?.size ?: 0

    override fun createFragment(position: Int): Fragment = FeedMediaItemFragment.newInstance(media!![position])
}
