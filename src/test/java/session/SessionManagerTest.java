package session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Before
    public void setUp() {
        SessionManager.getInstance().release();
    }

    @Test
    public void savedUserIsReadBackFromStorageAndSignsRequests() {
        User user = new User();
        user.setId(7);
        user.setAuthToken("token-7");
        SessionManager.getInstance().saveUser(user);
        SessionManager.getInstance().release();

        assertEquals(7, SessionManager.getInstance().getCurrentUser().getId());
        assertEquals("token-7", new Base(RuntimeEnvironment.getApplication()).getToken());

        SessionManager.getInstance().saveUser(null);
        SessionManager.getInstance().release();
        assertTrue(SessionManager.getInstance().isLoggedOut());
    }

    @Test
    public void reportedUserIsFlagged() {
        FeedUser reported = new FeedUser();
        reported.setId(5);
        FeedUser other = new FeedUser();
        other.setId(6);

        SessionManager.getInstance().onUserReported(5);

        assertTrue(SessionManager.getInstance().isFlagged(reported));
        assertFalse(SessionManager.getInstance().isFlagged(other));
    }
}
