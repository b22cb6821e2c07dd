package app.storage

import androidx.lifecycle.LiveData
import com.mingle.twine.models.Charm
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.FileUploadData
import com.mingle.twine.models.Notification
import com.mingle.twine.models.User
import io.reactivex.Single

/**
 * Methods with plain return types block the calling thread. Single and LiveData results are
 * produced only when they are subscribed to or observed.
 */
interface TwineDao {

    // ========== User ==========
    fun insertUser(entity: User): Long

    fun getUser(): User

    fun deleteAll()

    // ========== FeedUser ==========
    fun insertFeedUsers(entity: List<FeedUser>): List<Long>

    fun insertFeedUser(user: FeedUser)

    /**
     * The id is a String here, while observeFeedUser and deleteUsersByIds take Int. DataAccess
     * turns Int ids into strings before the list lookup.
     */
    fun getFeedUserById(userId: String): FeedUser?

    fun getFeedUsersByIds(ids: List<String>): Single<List<FeedUser>>

    fun observeFeedUser(userId: Int): LiveData<FeedUser>

    fun getAllFeedUsers(): Single<List<FeedUser>>

    fun deleteUsersByIds(userIds: List<Int>)

    fun insertOrUpdateFeedUser(entity: FeedUser) : Long

    // ========== Charm ==========
    fun insertCharms(charms: List<Charm>) : List<Long>

    fun getCharmById(id: Int): Charm?

    fun insertCharm(charm: Charm): Long

    fun clearCharms()

    fun deleteCharm(charm: Charm)

    // ----------- File Upload -------------
    fun getFileUploads(): List<FileUploadData>?

    fun insertFileUpload(fileUpload: FileUploadData) : Long

    fun updateFileUpload(fileUpload: FileUploadData)

    // ---------------  Notification  ---------------
    fun getAllNotifications(): List<Notification>?

    fun getPendingNotifications(): List<Notification>?

    fun getNotificationByGroupId(groupId: Long): Notification?

    fun getNotificationCount(): Long

    /**
     * The cutoff is in epoch milliseconds. DataAccess passes the current time minus 60 days.
     */
    fun deleteOldNotifications(timestamp: Long)

    fun insertNotification(notification: Notification): Long

    fun deleteNotifications(ids: List<Long>)

    fun markNotificationRead(id: Long) : Int
}
