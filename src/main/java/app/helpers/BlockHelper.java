package app.helpers;

import com.mingle.twine.models.User;

import java.util.Arrays;

import session.SessionManager;

/** Checks and edits a user's list of blocked user ids. */
public class BlockHelper {

    public static boolean isBlockedUser(int[] blockedUserIds, int userId) {
        if (blockedUserIds != null) {
            for (int id : blockedUserIds) {
                if (id == userId) return true;
            }
        }
        return false;
    }

    /** The list without any entry of userId; null stays null. */
    public static int[] removeBlockedUser(int[] blockedUserIds, int userId) {
        return blockedUserIds == null ? null : Arrays.stream(blockedUserIds).filter(id -> id != userId).toArray();
    }

    /** Whether the session user, being currentUserId, has userId blocked. */
    public static boolean isBlocked(Integer currentUserId, int userId) {
        User user = SessionManager.getInstance().getCurrentUser();
        return user != null && currentUserId != null && user.getId() == currentUserId
                && isBlockedUser(user.getBlockedUserIds(), userId);
    }
}
