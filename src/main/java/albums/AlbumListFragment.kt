/*
 * Shows albums read from a Cursor as rows of "name (count)" in a plain RecyclerView. updateCursor
 * copies every row into Album objects, so the list no longer depends on the cursor, then redraws.
 * The adapter lives with the fragment rather than with its view.
 */
package albums

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mingle.twine.gallery.entity.Album

/** The list of albums (name and item count); a tap hands the album and its position to the listener. */
class AlbumListFragment : Fragment() {
    private var albums: List<Album> = emptyList()
    /**
     * Null until set; taps before then do nothing.
     */
    private var listener: ((Album, Int) -> Unit)? = null
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = albums.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val album = albums[position]
            (holder.itemView as TextView).text = "${album.getDisplayName(holder.itemView.context)} (${album.count})"
            // The position is read at tap time and may be NO_POSITION if the row is mid-layout.
            holder.itemView.setOnClickListener { listener?.invoke(album, holder.bindingAdapterPosition) }
        }
    }

    fun setOnAlbumSelectedListener(listener: (Album, Int) -> Unit) {
        this.listener = listener
    }

    fun updateCursor(cursor: Cursor) {
        // Visits rows 0 to count - 1 in order and leaves the cursor on its last row; an empty
        // cursor gives an empty list.
        albums = (0 until cursor.count).map { cursor.moveToPosition(it); Album.fromCursor(cursor) }
        adapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = adapter
        }
}
