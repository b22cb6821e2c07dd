/*
 * Drives FeedFilterActivity and MainActivity's location prompt, then reads the saved user and the
 * feed back through the API client. Each filter edit is made on the views and saved with the save
 * menu item before the server's copy is fetched. The feed helper joins the names the server
 * returns, in its order, so one string shows whom a saved filter lets in.
 */
package com.mingle.twine.activities.feedusers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.HashMap;

import app.dialogs.PowerFilterDialogFragment;

import app.user.ApiClient;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.google.gson.Gson;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import com.mingle.twine.models.Place;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Register;
import java.util.stream.Collectors;
import session.SessionManager;
import launcher.HomeTestBase;
import launcher.Screens;
import placesearch.LocationPromptFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The looking-for screen loads the user's filter, edits it and saves it to the server; countries need a Power Account. */
@RunWith(RobolectricTestRunner.class)
public class FeedFilterActivityTest extends HomeTestBase {
    @Test
    public void theEditedFilterIsSavedToTheServer() throws Exception {
        User user = signUp("Ray");
        Activity filter = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), FeedFilterActivity.class));
        // There are three distance choices, with the second checked at first; clicking the third
        // saves a distance of 100.
        RadioGroup distances = filter.findViewById(R.id.distanceGroup);
        assertEquals(3, distances.getChildCount());
        assertTrue(((RadioButton) distances.getChildAt(1)).isChecked());
        distances.getChildAt(2).performClick();
        NumberPicker min = filter.findViewById(R.id.minAge);
        assertEquals(18, min.getValue());
        min.setValue(40);
        // NumberPicker.setValue does not call the change listener, so the test calls it by hand
        // with the old and new values.
        shadowOf(min).getOnValueChangeListener().onValueChange(min, 18, 40);
        // The maximum age stays 60 after the minimum moves to 40.
        assertEquals(60, ((NumberPicker) filter.findViewById(R.id.maxAge)).getValue());
        shadowOf(filter).clickMenuItem(R.id.action_save);
        idle(100);
        User saved = ApiClient.getInstance().fetchUser(user.getId(), new HashMap<>()).blockingGet();
        assertEquals(100, (int) saved.getDistance());
        assertEquals(40, (int) saved.getLooking_for_min_age());
        assertTrue(filter.isFinishing());
    }

    @Test
    public void theCountriesOfferThePowerAccountThenSaveTheChosenOnes() throws Exception {
        User user = signUp("Rae");
        FragmentActivity filter = (FragmentActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(), FeedFilterActivity.class));
        TextView countries = filter.findViewById(R.id.lookingForCountries);
        // With no countries saved, the field shows the all-countries text.
        assertEquals(filter.getString(R.string.tw_all_countries), countries.getText().toString());
        countries.performClick();
        idle(100);
        // Without a subscription the tap opens the Power Account offer, found by the dialog
        // class's simple name. Its button starts PowerAccountActivity with from set to filter.
        PowerFilterDialogFragment prompt = (PowerFilterDialogFragment) filter.getSupportFragmentManager()
                .findFragmentByTag(PowerFilterDialogFragment.class.getSimpleName());
        prompt.binding.filterButton.performClick();
        assertEquals("filter", ((PowerAccountActivity) Screens.follow(shadowOf(filter).getNextStartedActivity())).getFrom());

        // With an active subscription the same tap opens a multi-choice list instead.
        SessionManager.getInstance().getCurrentUser().setActiveSubscription(true);
        countries.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticking the first two entries and confirming shows their names, joined by a comma and a
        // space, in bold. Saving then stores their codes SG and MY in that order.
        picker.getListView().performItemClick(null, 0, 0);
        picker.getListView().performItemClick(null, 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("Singapore, Malaysia", countries.getText().toString());
        assertEquals(Typeface.BOLD, countries.getTypeface().getStyle());
        shadowOf(filter).clickMenuItem(R.id.action_save);
        idle(100);
        assertEquals(Arrays.asList("SG", "MY"), ApiClient.getInstance().fetchUser(user.getId(), new HashMap<>()).blockingGet().getLooking_for_countries());
    }

    /**
     * Joins the feed's names with commas; an empty feed gives an empty string.
     */
    private static String feed() {
        return ApiClient.getInstance().getFeedUsers().blockingGet().stream().map(u -> u.getName()).collect(Collectors.joining(","));
    }

    /**
     * Logs a seeded user in and makes that user the session user.
     */
    private static User logIn(String name) {
        User user = ApiClient.getInstance().login(name + "@example.com", StubServer.SEED_PASSWORD).blockingGet();
        SessionManager.getInstance().saveUser(user);
        return user;
    }

    @Test
    public void theGenderLookedForOutlastsOtherSavesAndTheOwnGenderStaysForOthers() throws Exception {
        User sam = logIn("sam");
        MainActivity main = (MainActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        Activity filter = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), FeedFilterActivity.class));
        ((RadioGroup) filter.findViewById(R.id.genderGroup)).getChildAt(1).performClick();
        // Saves the second gender choice; reopening the screen shows it still checked.
        shadowOf(filter).clickMenuItem(R.id.action_save);
        idle(100);
        filter = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), FeedFilterActivity.class));
        assertTrue(((RadioButton) ((RadioGroup) filter.findViewById(R.id.genderGroup)).getChildAt(1)).isChecked());
        ((RadioGroup) filter.findViewById(R.id.distanceGroup)).getChildAt(2).performClick();
        // A second save that changes only the distance keeps the gender choice, as the three-name
        // feed shows.
        shadowOf(filter).clickMenuItem(R.id.action_save);
        idle(100);
        assertEquals("Anna,Mia,Zoe", feed());
        // A place entered at the location prompt saves the whole user again.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // screens that the start opened for a result, such as the daily set
        }
        // The prompt's neutral button starts the place search for a result, and the returned place
        // named Tampines is saved as Sam's city.
        main.showLocationPrompt();
        idle(0);
        ((AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(LocationPromptFragment.class.getSimpleName())).getDialog())
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("place", new Gson().fromJson("{\"name\":\"Tampines\",\"latitude\":1.35,\"longitude\":103.94}", Place.class)));
        idle(100);
        assertEquals("Tampines", ApiClient.getInstance().fetchUser(sam.getId(), new HashMap<>()).blockingGet().getCity());
        // The whole-user save leaves the feed as the gender filter made it.
        assertEquals("Anna,Mia,Zoe", feed());
        User anna = logIn("anna");
        // Read after Anna logs in, Sam's own gender is still male.
        assertEquals("male", ApiClient.getInstance().fetchUser(sam.getId(), new HashMap<>()).blockingGet().getGender());

        // Anna has chosen no gender: her countries filter keeps the men in Malaysia.
        Register ahmad = new Register(RuntimeEnvironment.getApplication());
        ahmad.setName("Ahmad");
        ahmad.setGender("male");
        ahmad.setCountry("MY");
        // Ahmad signs up as male in country MY through the raw API.
        ApiClient.getApi().signUp(ahmad, 1).blockingGet();
        anna.setLooking_for_countries(new java.util.ArrayList<>(java.util.Collections.singletonList("MY")));
        // Anna's countries filter, with MY alone, lets in only Ahmad.
        ApiClient.getInstance().updateUserRequest(anna.getId(), anna).blockingFirst();
        assertEquals("Ahmad", feed());
    }

    @Test
    public void theFeedGivesOnlyWhomTheSavedGenderAgesCountriesAndDistanceLetIn() throws Exception {
        User user = signUp("Ray");
        // Before any filter, the feed holds all five seeded users.
        assertEquals("Anna,Mia,Zoe,Leo,Sam", feed());
        Activity filter = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), FeedFilterActivity.class));
        ((RadioGroup) filter.findViewById(R.id.genderGroup)).getChildAt(1).performClick();
        NumberPicker min = filter.findViewById(R.id.minAge), max = filter.findViewById(R.id.maxAge);
        min.setValue(30);
        // Both pickers' listeners are called by hand, narrowing ages to 30 through 40 together
        // with the second gender choice.
        shadowOf(min).getOnValueChangeListener().onValueChange(min, 18, 30);
        max.setValue(40);
        shadowOf(max).getOnValueChangeListener().onValueChange(max, 60, 40);
        shadowOf(filter).clickMenuItem(R.id.action_save);
        idle(100);
        assertEquals("Zoe", feed());

        User saved = SessionManager.getInstance().getCurrentUser();
        saved.setLooking_for_countries(new java.util.ArrayList<>(java.util.Collections.singletonList("MY")));
        ApiClient.getInstance().updateUserRequest(user.getId(), saved).blockingFirst();
        // Making MY the only country empties the feed.
        assertEquals("", feed());

        Register far = new Register(RuntimeEnvironment.getApplication());
        far.setName("Kay");
        far.setLatitude(3.14);
        far.setLongitude(101.69);
        // Kay signs up with a set latitude and longitude and becomes the session user before the
        // feed is read.
        SessionManager.getInstance().saveUser(ApiClient.getApi().signUp(far, 1).blockingGet());
        assertEquals("Ray", feed()); // the only one whose place is unknown
    }
}
