/*
 * Gives static, companion-level access to the app's Room database, fetching the single DAO from
 * the application instance on every call. Writes either run on the calling thread, are wrapped in
 * RxJava streams that schedule work on io and subscribe themselves with empty or printing error
 * handlers, or are returned as cold streams that do nothing until the caller subscribes.
 * Notification changes are paired with FeedManager count updates and ReloadNotifications event
 * posts so the screens that show notifications can refresh. saveCurrentUser writes to
 * SessionManager rather than the database.
 */
package app.storage

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import com.mingle.twine.TwineApplication
import com.mingle.twine.models.Charm
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.FileUploadData
import com.mingle.twine.models.Notification
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.ReloadNotifications
import com.mingle.twine.room.TwineRoomDatabase
import events.EventBusHelper
import app.util.FeedManager
import io.reactivex.Completable
import io.reactivex.Single
import app.helpers.ErrorLogger
import mainthread.UiSchedulers
import rx.RxTransformers
import session.SessionManager
import scheduling.BackgroundSchedulers as WorkerSchedulers

//
// Singleton for accessing TwineData
// some functions handles data accessing on a background thread and their
// names will have Async suffix.
//
class DataAccess {

    companion object {

        /**
         * When a session user exists, its auth key, password, email and access token always
         * overwrite the incoming user's values. The same mutated instance is saved to
         * SessionManager and returned, and a null argument skips the save and returns null.
         */
        @JvmStatic
        @SuppressLint("CheckResult")
        fun saveCurrentUser(user: User?): User? {
            if (user != null) {
                val currentUser: User? = SessionManager.getInstance().currentUser
                if (currentUser != null) {
                    user.setAuthKey(currentUser.getAuthKey())
                    user.setPassword(currentUser.getPassword())
                    user.setEmail(currentUser.getEmail())
                    user.setAccessToken(currentUser.getAccessToken())
                    // Preferences are carried over only when the incoming user has none, so
                    // server-sent preferences win over stored ones.
                    if (user.getPreferences() == null) {
                        user.setPreferences(currentUser.getPreferences())
                    }
                }
                SessionManager.getInstance().saveUser(user)
            }
            return user
        }

        /**
         * Returns null for a null charm; otherwise a cold Completable that deletes the row
         * matching the charm's primary key on io when subscribed and signals completion on the
         * main thread.
         */
        @JvmStatic
        fun deleteCharmAsync(charm: Charm?): Completable? {

            return charm?.let {
                Completable.fromCallable {
                            TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                                .twineDao().deleteCharm(
                                    it
                                )
                        }
                        .subscribeOn(WorkerSchedulers.io())
                        .observeOn(UiSchedulers.mainThread())
            }
        }

        //
        // Charm updater when retrieved from local database
        //
        @JvmStatic
        fun updateCharmAsync(newCharm: Charm, keepRead: Boolean) {
            // Reads the stored charm on the calling thread and copies its name, photo URL and,
            // when keepRead is true, its read flag onto newCharm in place; the method itself
            // writes nothing to the database.
            try {
                // With no stored charm for that id, newCharm keeps its own values.
                val oldCharm = getCharmByIdSync(newCharm.id)
                if (oldCharm != null) {
                    val name: String = oldCharm.name
                    val profilePhotoUrl: String = oldCharm.profile_photo_url
                    newCharm.name = name
                    newCharm.profile_photo_url = profilePhotoUrl
                    if (keepRead) {
                        newCharm.setRead(oldCharm.isRead())
                    }
                }
            } catch (e: Throwable) {
                // Any failure, for example a null name in the stored row meeting the non-null
                // String, is logged and swallowed, leaving newCharm unmerged or partly merged.
                ErrorLogger.log(e)
            }
        }

        @JvmStatic
        fun updateFeedUserAsync(feedUser: FeedUser?) {
            // Inserts on the calling thread with REPLACE, so a row with the same id is
            // overwritten; null is ignored.
            feedUser?. let {
                TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                    .twineDao()
                    .insertFeedUser(it)
            }
        }

        @JvmStatic
        fun deleteNotificationsAsync(ids: List<Long>) {
            // The rows are removed on the calling thread before the count is refreshed, on the main
            // thread, and ReloadNotifications is posted.
            TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                .twineDao().deleteNotifications(
                   ids
                )
            // scheduleDirect only queues the refresh, so when this runs on the main thread the
            // event post below is issued before the count is refreshed.
            UiSchedulers.mainThread().scheduleDirect {
                FeedManager.getInstance().refreshNotificationCount(TwineApplication.getInstance())
            }

            EventBusHelper.getDefault().post(
                ReloadNotifications()
            )
        }

        @JvmStatic
        @SuppressLint("CheckResult")
        fun clearNotificationsAsync(){
            // 5184000000 ms equals 60 × 86,400,000 ms; at a current time of 6,000,000,000 the
            // cutoff is 816,000,000 and every notification with createdAt below it is removed, so
            // createdAt is compared in the same epoch-millisecond units.
            val cleanupTask: Completable = Completable
                .fromCallable {

                    // only delete if older than 60 days
                    // This is local time
                    val compareTo: Long = System.currentTimeMillis() - 5184000000L

                    // Delete from local DB
                    TwineRoomDatabase
                        .getDatabase(TwineApplication.getInstance())
                        .twineDao()
                        .deleteOldNotifications(compareTo)
                }.compose(RxTransformers.backgroundToMain<Any>())

            // Subscribing here starts the cleanup at once; success is ignored and errors are only
            // printed, so callers get no completion signal.
            cleanupTask.subscribe(
                {

                },
                { e ->
                    e.printStackTrace()
                }
            )
        }

        /**
         * Queries on the calling thread with no scheduler applied.
         */
        fun getFileUploads(): List<FileUploadData>? {
            return TwineRoomDatabase.getDatabase(TwineApplication.getInstance()).twineDao().getFileUploads()
        }

        /**
         * Room's LiveData re-queries and emits again whenever the feed_users table changes, while
         * it has active observers.
         */
        @JvmStatic
        fun observeFeedUserById(userId: Int): LiveData<FeedUser> {
            return TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                .twineDao()
                .observeFeedUser(userId)
        }

        /**
         * The id is passed as text and compared against the feed_users id column.
         */
        @JvmStatic
        fun getFeedUserByIdSync(userId: String): FeedUser?{
            return TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                .twineDao()
                .getFeedUserById(userId)
        }

        /**
         * Each Int is converted to text, so [3, 17] becomes ["3", "17"]; a null list yields a
         * failing Single with a bare Throwable rather than an empty list, and threading is left to
         * the subscriber.
         */
        fun getFeedUsersByIds(viewUserIds: List<Int>?): Single<List<FeedUser>> {
            return if (viewUserIds != null) {
                val idsString: MutableList<String> = ArrayList<String>()

                for (id in viewUserIds) {
                    idsString.add(id.toString())
                }

                TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                    .twineDao()
                    .getFeedUsersByIds(idsString)
            } else {
                Single.error(Throwable())
            }
        }

        /**
         * Fire-and-forget insert on io with REPLACE; the empty error handler drops any failure.
         */
        @JvmStatic
        @SuppressLint("CheckResult")
        fun saveCharmAsync(charm: Charm?) {
            charm?. let {
                Completable.fromAction {
                            TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                                .twineDao()
                                .insertCharm(
                                    it
                                )
                        }
                        .subscribeOn(WorkerSchedulers.io())
                        .observeOn(UiSchedulers.mainThread()).subscribe({}, {})
            }
        }

        /**
         * Same pattern as saveCharmAsync for a list; an empty list still runs the insert call.
         */
        @JvmStatic
        @SuppressLint("CheckResult")
        fun saveCharmsAsync(charms: List<Charm>?){
            charms?. let {
                Completable.fromAction {
                    TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                        .twineDao()
                        .insertCharms(
                            it
                        )
                }
                    .subscribeOn(WorkerSchedulers.io())
                    .observeOn(UiSchedulers.mainThread()).subscribe({}, {})
            }
        }


        /**
         * No observeOn is applied since nothing runs downstream; failures are dropped.
         */
        @SuppressLint("CheckResult")
        fun saveFileUploadAsync(fileData: FileUploadData?) {
            fileData?. let {
                Completable.fromAction {
                            TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                                .twineDao()
                                .insertFileUpload(
                                    it
                                )
                        }
                        .subscribeOn(WorkerSchedulers.io()).subscribe({}, {})
            }
        }

        /**
         * Cold Single with no scheduler: the insert and the ReloadNotifications post happen only
         * on subscription, on the subscriber's thread, and the emitted Long is the inserted row
         * id.
         */
        @JvmStatic
        @SuppressLint("CheckResult")
        fun saveNotificationAsync(notification: Notification): Single<Long> {
            return Single.fromCallable {
                TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                    .twineDao()
                    .insertNotification(notification)
            }.doOnSuccess{ EventBusHelper.getDefault().post(ReloadNotifications())}
        }

        //
        // saves the user to the local database
        //
        @JvmStatic
        @SuppressLint("CheckResult")
        fun saveUserAsync(user: User?) {
            // A null user makes the callable finish without writing; errors are printed.
            Single.fromCallable {
                if (user != null) {
                    TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                            .twineDao()
                            .insertUser(user)
                }
            }.subscribeOn(WorkerSchedulers.io()).subscribe({}, {it.printStackTrace()} )
        }

        /**
         * deleteAll empties only the users table; true is emitted on the main thread after the
         * background delete, then the notification count is reset there.
         */
        fun refreshWidgetsAsync(): Single<Boolean> {
            return Single.fromCallable {
                TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                            .twineDao()
                            .deleteAll()
                        true
            }.compose(RxTransformers.backgroundToMain())
                    .doOnSuccess{ FeedManager.getInstance().resetNotificationCount(TwineApplication.getInstance()) }
        }

        @JvmStatic
        @SuppressLint("CheckResult")
        fun markNotificationReadAsync(groupId: Long) {
            // doOnComplete runs on the io thread, so FeedManager's decrement is called off the
            // main thread and follows the update whatever number of rows it changed.
            Completable.fromAction {
                        TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                            .twineDao()
                            .markNotificationRead(groupId)
                    }
                    .subscribeOn(WorkerSchedulers.io())
                    .doOnComplete{ FeedManager.getInstance().decrementNotificationCount(TwineApplication.getInstance()) }
                    .subscribe({}, {})
        }

        /**
         * Synchronous counterpart: the update and the decrement both run on the calling thread, in
         * that order.
         */
        @JvmStatic
        fun markNotificationRead(groupId: Long) {
            TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                .twineDao()
                .markNotificationRead(groupId)
            FeedManager.getInstance().decrementNotificationCount(TwineApplication.getInstance())
        }

        @JvmStatic
        fun saveFeedUserAsync(feedUser: FeedUser?) {
             // Inserts or replaces on io when a feed user is given; a null one completes without
             // writing.
             Single.fromCallable {
                if (feedUser != null) {
                    TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                        .twineDao()
                        .insertOrUpdateFeedUser(feedUser)
                }
            }
                .subscribeOn(WorkerSchedulers.io())
                .observeOn(UiSchedulers.mainThread())
                .subscribe()
        }

        @JvmStatic
        fun closeDatabase() {
            // Exceptions from obtaining or closing the database are printed and swallowed.
            try {
                TwineRoomDatabase.getDatabase(TwineApplication.getInstance()).close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun clearCharmsAsync() {
            // Runs on the calling thread and removes every charm row.
            TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                .twineDao()
                .clearCharms()
        }

        @JvmStatic
        fun deleteUsersAsync(userIds: List<Int>) {
            // Deletes matching feed_users rows whether or not they are in the Meet deck.
            TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                .twineDao()
                .deleteUsersByIds(userIds)
        }

        @SuppressLint("CheckResult")
        fun updateFileUpload(data: FileUploadData?) {
            // @Update changes only the row whose primary key matches; with no match nothing
            // changes.
            data?. let {
                TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                    .twineDao()
                    .updateFileUpload(it)
            }
        }


        @JvmStatic
        fun getCharmByIdSync(charmId: Int?): Charm? {
            // A null id returns null without touching the database.
            return charmId?.let { TwineRoomDatabase.getDatabase(TwineApplication.getInstance()).twineDao().getCharmById(it) }
        }

        @JvmStatic
        fun getFeedUsersByIdsAsync(ids : List<String>?): Single<List<FeedUser>>? {
            // Null ids return null instead of a Single, so callers must check before subscribing.
            return ids?.let {
                TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                    .twineDao()
                    .getFeedUsersByIds(
                        it
                    )
            }
        }


        @JvmStatic
        fun getNotificationByGroupIdSync(groupId: Long): Notification? {
            // Matches the conversationId column and returns the first row found, or null.
            return TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                .twineDao()
                .getNotificationByGroupId(groupId)
        }

        /**
         * Reads the stored notifications on io; the server keeps no list of them.
         */
        @JvmStatic
        fun fetchNotifications(): Single<List<Notification>> {
            // orEmpty turns a null DAO result into an empty list; rows come newest first.
            return Single.fromCallable { getNotificationsSync().orEmpty() }
                .compose(RxTransformers.backgroundToMain())
        }

        @JvmStatic
        fun getNotificationsSync(): List<Notification>? {
            return TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                .twineDao()
                .getAllNotifications()
        }

        /** Empties the stored Meet deck. */
        @JvmStatic
        fun clearFeedUsers() {
            // Only rows flagged inMeetDeck = 1 are removed; other feed users stay stored.
            TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                .twineDao()
                .clearMeetDeck()
        }

        @JvmStatic
        fun getAllFeedUsersAsync(): Single<List<FeedUser>> {
            // Cold Single of deck users ordered by createdTime ascending.
            return TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                .twineDao()
                .getAllFeedUsers()
        }

        @JvmStatic
        fun getPendingNotificationsSync(): List<Notification>? {
            // Returns unread notifications only, newest first, on the calling thread.
            return TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                .twineDao()
                .getPendingNotifications()
        }

        @JvmStatic
        fun getNotificationCountSync(): Long {
            // Counts unread notifications on the calling thread.
            return TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                .twineDao()
                .getNotificationCount()
        }

        @JvmStatic
        fun updateFeedUserOnlineAsync(user: FeedUser?) {
            // Same REPLACE write as updateFeedUserAsync, also on the calling thread.
            user?. let {
                TwineRoomDatabase.getDatabase(TwineApplication.getInstance())
                    .twineDao()
                    .insertOrUpdateFeedUser(it)
            }
        }

    }
}
