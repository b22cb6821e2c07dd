package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.feed.ui.FeedMediaVideoFragment
import com.mingle.twine.models.FeedVideo

/**
 * The video feed's pages, one FeedMediaVideoFragment each, with an ad page (no video) after every
 * adInterval videos when adInterval > 0. A page's item id is its position.
 */
class FeedVideoPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle, private val adInterval: Int) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    class Item(val data: FeedVideo?)

    private val items = ArrayList<Item>()

    fun getVideo(position: Int): Item? = items.getOrNull(position)

    /** Shows these videos in place of the ones shown so far. */
    fun submitVideos(videos: List<FeedVideo>?) {
        items.clear()
        videos?.forEachIndexed { i, video ->
            items.add(Item(video))
            if (adInterval > 0 && (i + 1) % adInterval == 0) items.add(Item(null))
        }
        notifyDataSetChanged()
    }

    fun clear() = items.clear()

    override fun getItemCount() = items.size

    override fun createFragment(position: Int): Fragment = FeedMediaVideoFragment.newInstance(items[position].data)
}
