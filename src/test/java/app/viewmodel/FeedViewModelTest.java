/*
 * Runs FeedViewModel against the stub server through ViewModelTestBase. It covers loading fans
 * with paging, the empty state, free and credit unlocks, a server error on unlock, and resetting
 * the new fans count. adaWithFans builds the data: each fan signs up, becoming the session user,
 * and likes Ada, who is then signed back in as the server has her.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.mingle.twine.models.SpendCreditRule;
import com.mingle.twine.models.User;

import app.user.ApiClient;
import app.util.FeedManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class FeedViewModelTest extends ViewModelTestBase {

    /** Signs up Ada with the given number of fans, and leaves her signed in as the server has her. */
    private User adaWithFans(int fans) {
        User ada = signUp("Ada");
        for (int i = 0; i < fans; i++) {
            signUp("Fan" + i);
            // signUp also signs the new fan in, so each like goes from that fan to Ada.
            ApiClient.getInstance().like(ada.getId(), null).blockingAwait();
        }
        return reload(signIn(ada));
    }

    private SpendCreditRule rule(int days, int credits) {
        return new Gson().fromJson("{\"days\":" + days + ",\"credits\":" + credits + "}", SpendCreditRule.class);
    }

    @Test
    public void loadsMyFansAndUnlocksOneWithTheFreeUnlock() {
        adaWithFans(1);
        FeedViewModel vm = viewModel(FeedViewModel.class);
        vm.loadFansFresh(true);
        assertEquals(1, vm.getFeedUsers().getValue().size());
        assertFalse(vm.getEmptyState().getValue());

        int fan = vm.getFeedUsers().getValue().get(0).getId();
        vm.unlockFan(fan);
        assertTrue(vm.getUnlockResult().getValue().getFirst());
        assertTrue(FeedManager.getInstance().getMyFans().get(0).isUnlocked());
        // A single-fan unlock uses Ada's one free unlock, leaving her count at 0.
        assertEquals(0, SessionManager.getInstance().getCurrentUser().getFanUnlocks());
    }

    @Test
    public void loadsTheNextPageOfFans() {
        // Eleven fans with a page size of 10: the first load shows 10, loadFans appends the
        // eleventh, and no cursor is left.
        adaWithFans(11);
        FeedViewModel vm = viewModel(FeedViewModel.class);
        vm.loadFansFresh(true);
        assertEquals(10, vm.getFeedUsers().getValue().size());
        vm.loadFans();
        assertEquals(11, vm.getFeedUsers().getValue().size());
        assertFalse(vm.hasNextCursor());
    }

    @Test
    public void noFansShowsTheEmptyState() {
        signUp("Ada");
        FeedViewModel vm = viewModel(FeedViewModel.class);
        vm.loadFansFresh(true);
        assertTrue(vm.getFeedUsers().getValue().isEmpty());
        assertTrue(vm.getEmptyState().getValue());
    }

    @Test
    public void tooFewCoinsBlocksTheUnlockWithoutAsking() {
        User ada = adaWithFans(1);
        FeedViewModel vm = viewModel(FeedViewModel.class);
        // The rule costs one credit more than Ada holds (0 credits gives a cost of 1), so the
        // spend is blocked with no error and the server's credit count is unchanged.
        vm.unlockWithCredits(rule(7, ada.getCredits() + 1), "7day");
        assertTrue(vm.getSpendBlocked().getValue());
        assertNull(vm.getUnlockError().getValue());
        assertEquals(ada.getCredits(), reload(ada).getCredits());
    }

    @Test
    public void unlockingSomeoneWhoIsNotAFanReportsTheServerError() {
        User ada = adaWithFans(0);
        FeedViewModel vm = viewModel(FeedViewModel.class);
        // An id 100 above Ada's is not one of her fans; the pair's first element is false and its
        // second carries the server's error.
        vm.unlockFan(ada.getId() + 100);
        assertFalse(vm.getUnlockResult().getValue().getFirst());
        assertNotNull(vm.getUnlockResult().getValue().getSecond());
    }

    @Test
    public void seeingMyFansResetsTheNewFansCountUnlessTheFansPaywallApplies() {
        assertEquals(1, adaWithFans(1).getNewFansCount());
        // The first refresh uses the account as the server returned it and leaves the count at 1;
        // after setPowerAccount(false) on the session user, the refresh resets it to 0 both
        // locally and on the server.
        viewModel(FeedViewModel.class).refreshFansIfNeeded();
        assertEquals(1, reload(SessionManager.getInstance().getCurrentUser()).getNewFansCount());
        SessionManager.getInstance().getCurrentUser().setPowerAccount(false);
        viewModel(FeedViewModel.class).refreshFansIfNeeded();
        assertEquals(0, SessionManager.getInstance().getCurrentUser().getNewFansCount());
        assertEquals(0, reload(SessionManager.getInstance().getCurrentUser()).getNewFansCount());
    }
}
