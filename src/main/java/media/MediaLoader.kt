/*
 * Counts the device's media per album on an IO thread and delivers the result as a cursor on the
 * main thread. onCreate stores the activity's content resolver and the listener, and loadMedia
 * does nothing until then. loadMedia cancels any load still running before starting a new one.
 * albums reads bucket id and name rows from the data source and builds the cursor. onDestroy
 * cancels the load, tells the listener the data is reset and drops it.
 */
package media

import albums.MediaDataSourceFactory
import android.content.ContentResolver
import android.database.Cursor
import android.database.MatrixCursor
import androidx.fragment.app.FragmentActivity
import com.mingle.twine.gallery.entity.Album
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** Loads the device's albums off the main thread: a cursor of Album.COLUMNS, "all media" first. */
class MediaLoader {
    interface MediaLoaderListener {
        fun onCursorChanged(cursor: Cursor?)
        fun onLoadingReset()
    }

    private var resolver: ContentResolver? = null
    private var listener: MediaLoaderListener? = null
    private var loading: Disposable? = null

    fun onCreate(activity: FragmentActivity, listener: MediaLoaderListener) {
        resolver = activity.contentResolver
        this.listener = listener
    }

    fun loadMedia(enablePhoto: Boolean, enableVideo: Boolean, limit: Int) {
        val resolver = resolver ?: return
        loading?.dispose()
        // On failure only a stack trace is printed, and the listener hears nothing.
        loading = Single.fromCallable<Cursor> { albums(MediaDataSourceFactory(resolver, Album.ALBUM_ID_ALL, enablePhoto, enableVideo, limit), limit) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener?.onCursorChanged(it) }, Throwable::printStackTrace)
    }

    fun onDestroy() {
        loading?.dispose()
        listener?.onLoadingReset()
        listener = null
    }

    private fun albums(source: MediaDataSourceFactory, limit: Int): Cursor {
        val names = LinkedHashMap<String, String?>()
        val counts = HashMap<String, Int>()
        var total = 0
        source.query(Album.ALBUM_ID_ALL, arrayOf("bucket_id", "bucket_display_name"))?.use {
            // limit caps the rows read, so the counts cover at most that many items; for example,
            // limit 3 over 5 photos in one album gives a total of 3 and a count of 3.
            while (total < limit && it.moveToNext()) {
                // A null bucket id is grouped together with empty ones.
                val id = it.getString(0) ?: ""
                // Each bucket's name comes from its first row, and the LinkedHashMap keeps buckets
                // in the order they were first seen.
                if (id !in counts) names[id] = it.getString(1)
                counts[id] = (counts[id] ?: 0) + 1
                total++
            }
        }
        return MatrixCursor(Album.COLUMNS).apply {
            // The all-media row comes first, with no name and the total over all buckets. For
            // example, bucket A with 2 items and B with 1 give an all row of 3, then A 2 and B 1.
            addRow(arrayOf(Album.ALBUM_ID_ALL, null, total))
            names.forEach { (id, name) -> addRow(arrayOf(id, name, counts[id])) }
        }
    }
}
