/*
 * Checks the static converters that turn user photos, photo lists, integer maps, string lists and
 * notification infos into strings and back. Each test feeds one converter's output into its parser
 * and asserts on fields of the result, so a change to either side of a converter shows up as a
 * broken round trip. The notification tests also fix how the type field picks the subclass that
 * parsing returns.
 */
package com.mingle.twine.models.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import androidx.collection.ArrayMap;

import com.mingle.twine.models.Notification.NotificationInfo;
import com.mingle.twine.models.Notification.ReceivedMessageInfo;
import com.mingle.twine.models.UserPhoto;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ConvertersTest {

    @Test
    public void roundTripKeepsValuesAndTypes() {
        // Parsing, writing and parsing again shows that the written string carries id, url and
        // status unchanged, not only that the first parse works.
        UserPhoto photo = UserPhotoConverter.parseUserPhoto(
                UserPhotoConverter.userPhotoToString(UserPhotoConverter.parseUserPhoto(
                        "{\"id\":5,\"url\":\"http://x/p.jpg\",\"status\":\"approved\"}")));
        assertEquals(5, photo.getId());
        assertEquals("http://x/p.jpg", UserPhoto.getPhotoUrl(photo));
        assertEquals("approved", photo.getStatus());

        // The same photo twice checks that a list with a repeated element comes back whole; index
        // 1 is the second copy.
        ArrayList<UserPhoto> photos = new ArrayList<>(Arrays.asList(photo, photo));
        ArrayList<UserPhoto> parsedPhotos = ArrayListUserPhotoConverter.parseUserPhotos(
                ArrayListUserPhotoConverter.userPhotosToString(photos));
        assertEquals(5, parsedPhotos.get(1).getId());

        ArrayMap<Integer, Integer> map = new ArrayMap<>();
        map.put(3, 7);
        String json = IntegerArrayMapConverter.integerArrayMapToString(map);
        // Integer keys are written as JSON member names, so key 3 becomes the string "3" while
        // value 7 stays a number; parsing must turn "3" back into Integer 3 for get(3) to find it.
        assertEquals("{\"3\":7}", json);
        assertEquals(Integer.valueOf(7), IntegerArrayMapConverter.parseIntegerArrayMap(json).get(3));

        ArrayList<String> strings = new ArrayList<>(Arrays.asList("a", "b"));
        assertEquals(strings, StringArrayConverter.parseStrings(StringArrayConverter.stringsToString(strings)));
    }

    @Test
    public void nullStaysNull() {
        // Null in either direction gives null, not a string or an empty photo.
        assertNull(UserPhotoConverter.userPhotoToString(null));
        assertNull(UserPhotoConverter.parseUserPhoto(null));
    }

    @Test
    public void notificationInfoSubclassIsRestoredFromType() {
        String json = NotificationInfoConverter.notificationInfoToString(
                new ReceivedMessageInfo(9, 2, 3, "Ann", "hi there", "http://x/a.jpg"));
        // The cast only succeeds if the type written by notificationInfoToString selects
        // ReceivedMessageInfo again on parsing.
        ReceivedMessageInfo info = (ReceivedMessageInfo) NotificationInfoConverter.parseNotificationInfo(json);
        assertEquals("inbox_message_created", info.getType());
        // The constructor's first argument comes back as the conversation id and its third as the
        // inbox user id.
        assertEquals(9, info.getConversationId());
        assertEquals(3, info.getInboxUserId());
        assertEquals("hi there", info.getText());
    }

    @Test
    public void unknownOrMissingTypeGivesPlainNotificationInfo() {
        // A type with no matching subclass ("news") and an object with no type at all both fall
        // back to the base class, which still keeps the type string it read.
        NotificationInfo other = NotificationInfoConverter.parseNotificationInfo("{\"type\":\"news\",\"user_id\":4}");
        assertSame(NotificationInfo.class, other.getClass());
        assertEquals("news", other.getType());
        assertSame(NotificationInfo.class, NotificationInfoConverter.parseNotificationInfo("{}").getClass());
    }
}
