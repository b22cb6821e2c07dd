/*
 * Feeds a paged gallery from the media store. Each load runs a fresh query and reads only the rows
 * it needs. The initial load also fixes the total count, capped at limit, and that count bounds
 * every later range.
 */
package albums

import android.content.ContentResolver
import android.database.Cursor
import android.provider.MediaStore
import androidx.paging.DataSource
import androidx.paging.PositionalDataSource
import com.mingle.twine.gallery.entity.Album
import com.mingle.twine.gallery.entity.Item

/** Pages of an album's photos and/or videos from the media store, newest first, at most limit items. */
class MediaDataSourceFactory(
    private val resolver: ContentResolver,
    private val albumId: String,
    private val enablePhoto: Boolean,
    private val enableVideo: Boolean,
    private val limit: Int
) : DataSource.Factory<Int, Item>() {

    override fun create(): DataSource<Int, Item> = object : PositionalDataSource<Item>() {
        override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<Item>) {
            // use closes the cursor. count is the smaller of the rows found and limit: 250 rows
            // with limit 100 give 100, and a null cursor gives 0.
            val count = query(albumId, Item.PROJECTION)?.use { minOf(it.count, limit) } ?: 0
            val position = PositionalDataSource.computeInitialLoadPosition(params, count)
            callback.onResult(load(position, PositionalDataSource.computeInitialLoadSize(params, position, count)), position, count)
        }

        override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<Item>) {
            callback.onResult(load(params.startPosition, params.loadSize))
        }
    }

    /**
     * Positions past the cursor's end are dropped, so a shorter list comes back if rows
     * disappeared between queries.
     */
    private fun load(start: Int, size: Int): List<Item> = query(albumId, Item.PROJECTION)?.use { cursor ->
        (start until start + size).mapNotNull { if (cursor.moveToPosition(it)) Item.fromCursor(cursor) else null }
    } ?: emptyList()

    /** The enabled media of an album (or of all), newest first. */
    fun query(albumId: String, projection: Array<String>): Cursor? {
        val types = listOfNotNull(
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.takeIf { enablePhoto },
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.takeIf { enableVideo }
        ).joinToString(",")
        // The all-albums id drops the bucket filter, leaving only the media-type test.
        val args = if (albumId == Album.ALBUM_ID_ALL) null else arrayOf(albumId)
        // With both kinds enabled and one album, selection reads "media_type IN (1,3) AND
        // bucket_id=?".
        val selection = "${MediaStore.Files.FileColumns.MEDIA_TYPE} IN ($types)" + if (args == null) "" else " AND bucket_id=?"
        return resolver.query(MediaStore.Files.getContentUri("external"), projection, selection, args,
            "${MediaStore.MediaColumns.DATE_MODIFIED} DESC")
    }
}
