/*
 * The gallery grid shifts every paged position by one when capture is enabled: adapter position 0
 * is the camera cell and position p shows differ item p - 1. The differ's list updates pass
 * through a ListUpdateCallback that adds the same shift before notifying RecyclerView. Taps are
 * pushed into a PublishSubject that callers read through itemEvents().
 */
package adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedList
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mingle.twine.gallery.entity.Item
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The device gallery grid: square cells of photos and videos, paged, after a camera cell when
 * capture is enabled. A tap comes out of itemEvents(); the camera cell's event has no item.
 */
class MediaGridAdapter(
    diffCallback: DiffUtil.ItemCallback<Item>,
    private val recyclerView: RecyclerView,
    private val enableCapture: Boolean
) : RecyclerView.Adapter<MediaGridAdapter.CellHolder>() {

    class MediaGridEvent(val item: Item?)

    class CellHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    /**
     * The shift between differ positions and adapter positions: 1 when the camera cell takes
     * position 0, else 0.
     */
    private val offset = if (enableCapture) 1 else 0
    private val events = PublishSubject.create<MediaGridEvent>()
    private val differ = AsyncPagedListDiffer(object : ListUpdateCallback {
        // The differ reports positions in its own list, and adding offset maps them onto the
        // adapter. For example, 10 items inserted at 0 with capture on become
        // notifyItemRangeInserted(1, 10).
        override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position + offset, count)
        override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position + offset, count)
        override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition + offset, toPosition + offset)
        override fun onChanged(position: Int, count: Int, payload: Any?) = notifyItemRangeChanged(position + offset, count, payload)
    }, AsyncDifferConfig.Builder(diffCallback).build())

    fun submitList(list: PagedList<Item>?) = differ.submitList(list)

    fun itemEvents(): Observable<MediaGridEvent> = events

    override fun getItemCount() = differ.itemCount + offset

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        val image = ImageView(parent.context)
        // Each cell is a third of the list's width tall.
        image.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recyclerView.width / 3)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        val holder = CellHolder(image)
        image.setOnClickListener {
            // The position is read at tap time, not captured at creation, because one holder is
            // rebound to many positions; NO_POSITION during a pending layout drops the tap.
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                events.onNext(MediaGridEvent(if (position < offset) null else differ.getItem(position - offset)))
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        if (position < offset) {
            holder.image.setImageResource(android.R.drawable.ic_menu_camera)
        } else {
            // getItem can return null for a placeholder not yet loaded, so the safe call hands
            // Glide a null model.
            Glide.with(holder.image).load(differ.getItem(position - offset)?.getContentUri()).into(holder.image)
        }
    }
}
