/*
 * Holds its own copy of the places given to setPlaces and binds each row's name. A tap calls
 * whichever listener is set at the moment of the tap.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mingle.twine.models.Place

/** The places a search found, one name a row; a tap hands the place to the listener. */
class SearchResultAdapter : RecyclerView.Adapter<SearchResultAdapter.Holder>() {

    interface ResultSelectListener {
        fun onPlaceSelected(place: Place?)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private val places = ArrayList<Place>()
    private var listener: ResultSelectListener? = null

    fun setListener(listener: ResultSelectListener?) {
        this.listener = listener
    }

    fun setPlaces(places: List<Place>?) {
        // The places are copied, not kept, so later changes to the caller's list don't reach the
        // rows until setPlaces runs again; null leaves the list empty.
        this.places.clear()
        places?.let { this.places.addAll(it) }
        notifyDataSetChanged()
    }

    fun clear() = setPlaces(null)

    override fun getItemCount() = places.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LayoutInflater.from(parent.context)
        .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val place = places[position]
        holder.text.text = place.name
        // Each bind replaces the click listener, so a row reports the place bound to it last.
        holder.text.setOnClickListener { listener?.onPlaceSelected(place) }
    }
}
