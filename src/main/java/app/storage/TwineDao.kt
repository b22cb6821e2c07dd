/*
 * Declares the Room queries and writes for the users, feed_users, charms, file_uploads and
 * notifications tables, from which Room generates the implementation. Every @Insert uses REPLACE,
 * so inserting an entity whose primary key already exists overwrites that row. Plain return types
 * run on the calling thread, Single results run their query when subscribed, and LiveData re-emits
 * on table changes.
 */
package app.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.mingle.twine.models.Charm
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.FileUploadData
import com.mingle.twine.models.Notification
import com.mingle.twine.models.User
import io.reactivex.Single

@Dao
interface TwineDao {

    // ========== User ==========
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(entity: User): Long

    /**
     * LIMIT 1 returns at most one stored user.
     */
    @Query("SELECT * FROM users LIMIT 1")
    fun getUser(): User

    /**
     * Despite its name, only the users table is emptied.
     */
    @Query("DELETE FROM users")
    fun deleteAll()

    // ========== FeedUser ==========
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFeedUsers(entity: List<FeedUser>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFeedUser(user: FeedUser)

    /**
     * The id column is compared to a text parameter.
     */
    @Query("SELECT * FROM feed_users WHERE id = :userId")
    fun getFeedUserById(userId: String): FeedUser?

    @Query("SELECT * FROM feed_users WHERE id IN (:ids)")
    fun getFeedUsersByIds(ids: List<String>): Single<List<FeedUser>>

    @Query("SELECT * FROM feed_users WHERE id = :userId")
    fun observeFeedUser(userId: Int): LiveData<FeedUser>

    /**
     * Restricts to the Meet deck, oldest createdTime first.
     */
    @Query("SELECT * FROM feed_users WHERE inMeetDeck = 1 ORDER BY createdTime")
    fun getAllFeedUsers(): Single<List<FeedUser>>

    @Query("DELETE FROM feed_users WHERE inMeetDeck = 1")
    fun clearMeetDeck()

    @Query("DELETE FROM feed_users WHERE id IN (:userIds)")
    fun deleteUsersByIds(userIds: List<Int>)

    /**
     * Behaves like insertFeedUser but returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdateFeedUser(entity: FeedUser) : Long

    // ========== Charm ==========
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCharms(charms: List<Charm>) : List<Long>

    @Query("SELECT * FROM charms WHERE id = :id")
    fun getCharmById(id: Int): Charm?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCharm(charm: Charm): Long

    @Query("DELETE FROM charms")
    fun clearCharms()

    /**
     * Deletes by primary key; other fields of the passed charm are ignored.
     */
    @Delete
    fun deleteCharm(charm: Charm)

    // ----------- File Upload -------------
    @Query("SELECT * FROM file_uploads")
    fun getFileUploads(): List<FileUploadData>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFileUpload(fileUpload: FileUploadData) : Long

    /**
     * Updates by primary key and inserts nothing when no row matches.
     */
    @Update
    fun updateFileUpload(fileUpload: FileUploadData)

    // ---------------  Notification  ---------------
    @Query("SELECT * FROM notifications ORDER BY createdAt DESC")
    fun getAllNotifications(): List<Notification>?

    @Query("SELECT * FROM notifications WHERE read = 0 ORDER BY createdAt DESC")
    fun getPendingNotifications(): List<Notification>?

    @Query("SELECT * FROM notifications WHERE conversationId = :groupId LIMIT 1")
    fun getNotificationByGroupId(groupId: Long): Notification?

    @Query("SELECT COUNT(*) FROM notifications WHERE read = 0")
    fun getNotificationCount(): Long

    /**
     * Strictly older than the timestamp; a row equal to it is kept.
     */
    @Query("DELETE FROM notifications WHERE createdAt < :timestamp")
    fun deleteOldNotifications(timestamp: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotification(notification: Notification): Long

    @Query("DELETE FROM notifications WHERE id IN (:ids)")
    fun deleteNotifications(ids: List<Long>)

    /**
     * Matches the id column and returns the number of rows changed, 0 when none match.
     */
    @Query("UPDATE notifications SET read = 1 WHERE id = :id")
    fun markNotificationRead(id: Long) : Int
}
