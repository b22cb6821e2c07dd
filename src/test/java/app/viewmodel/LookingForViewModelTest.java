/*
 * Checks LookingForViewModel's change tracking, its clamping of the age range, its error reporting
 * on a failed save, and its miles-to-kilometres conversion. lookingFor builds the model through a
 * custom factory, because the stock Android factory can only pass an Application and this model
 * also needs a UserManager. It then loads the signed-in user.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;


import app.core.AppConfig;
import app.user.ApiClient;
import app.user.UserManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LookingForViewModelTest extends ViewModelTestBase {

    private LookingForViewModel lookingFor() {
        LookingForViewModel vm = new ViewModelProvider(store, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> type) {
                return type.cast(new LookingForViewModel(app, new UserManager(app, ApiClient.getInstance())));
            }
        }).get(LookingForViewModel.class);
        vm.loadUser();
        return vm;
    }

    @Test
    public void undoingAnEditLeavesNoChanges() {
        signUp("Ada");
        LookingForViewModel vm = lookingFor();
        vm.setDistance(25);
        // The test takes 50 to be the loaded distance, so after going to 25 and back, hasChanges
        // compares equal to the start and is false.
        vm.setDistance(50);
        assertFalse(vm.getHasChanges().getValue());
    }

    @Test
    public void theStoredAgeRangeIsClampedToTheAllowedOne() {
        signUp("Ada");
        AppConfig.getInstance().setMinAge(app, 21);
        AppConfig.getInstance().setMaxAge(app, 50);
        // The configured bounds of 21 and 50 are expected to clamp the user's stored range to
        // exactly 21 to 50.
        assertEquals(new LookingForViewModel.Age(21, 50), lookingFor().getAgeRange().getValue());
    }

    @Test
    public void aFailedSaveReportsTheError() {
        signUp("Ada");
        LookingForViewModel vm = lookingFor();
        vm.setDistance(100);
        server.stop();
        vm.saveUser();
        assertNotNull(vm.getErrors().getValue());
        // Loading must be false again after the failure, not left on.
        assertFalse(vm.getLoading().getValue());
    }

    @Test
    public void milesBecomeMoreKilometres() {
        signUp("Ada");
        LookingForViewModel vm = lookingFor();
        // 100 miles gives 150 and 200 gives 320, ratios of 1.5 and 1.6, so the mapping is not a
        // single fixed factor.
        assertEquals(150, vm.milesToKm(100));
        assertEquals(320, vm.milesToKm(200));
    }
}
