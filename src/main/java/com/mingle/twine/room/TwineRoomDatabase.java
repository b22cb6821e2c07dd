/*
 * Builds the app's single Room database over the five listed entity tables, with the listed
 * converters turning the entities' complex fields into storable columns. Callers reach it through
 * getDatabase or its alias getInstance and query it through twineDao; every call after the first
 * returns the same instance.
 */
package com.mingle.twine.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.mingle.twine.models.Charm;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.FileUploadData;
import com.mingle.twine.models.Notification;
import com.mingle.twine.models.User;
import com.mingle.twine.models.converters.*;

import app.storage.TwineDao;

/** The app's local database; DataAccess's blocking calls run on the caller's thread, so main-thread queries are allowed. */
@Database(entities = {User.class, FeedUser.class, Charm.class, FileUploadData.class, Notification.class},
        version = 1, exportSchema = false)
@TypeConverters({ABTestConverter.class, ArrayListDiscountRewardConverter.class, ArrayListLabelConverter.class,
        ArrayListUserPhotoConverter.class, ArrayListUserVideoConverter.class, ChannelSettingConverter.class,
        CreditProductConverter.class, IntegerArrayConverter.class, IntegerArrayMapConverter.class,
        InteractionInfoConverter.class, NotificationInfoConverter.class, PhotoSettingConverter.class,
        PrivacyConverter.class, SaleEventCampaignConverter.class, ScreenViewTrackingConverter.class,
        StringArrayConverter.class, TestModeInfoConverter.class, UserPhotoConverter.class,
        UserSettingConverter.class, UserVideoConverter.class})
public abstract class TwineRoomDatabase extends RoomDatabase {
    // Volatile, so a thread that reads a non-null value also sees the database that another thread
    // fully built.
    private static volatile TwineRoomDatabase instance;

    public abstract TwineDao twineDao();

    public static TwineRoomDatabase getDatabase(Context context) {
        // The unlocked check keeps the common path free of locking. The second check, inside the
        // lock, stops two threads that both saw null from building two databases.
        if (instance == null) {
            synchronized (TwineRoomDatabase.class) {
                if (instance == null) {
                    // The application context is kept rather than the one passed in, so a database
                    // that lives for the whole process holds no activity or service.
                    instance = Room.databaseBuilder(context.getApplicationContext(), TwineRoomDatabase.class, "twine.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public static TwineRoomDatabase getInstance(Context context) {
        return getDatabase(context);
    }
}
