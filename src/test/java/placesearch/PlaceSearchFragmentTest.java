/*
 * Exercises the place search screen against the stub server, with RxJava's computation scheduler
 * replaced by a TestScheduler so that time for typed queries moves only when the test advances the
 * clock. The search helper types a query, advances the clock and then idles the main looper so
 * results reach the list; tests vary the wait to land before or after a search starts. They check
 * loading, results, the empty state and clear button, that a picked place is returned as the
 * result, that recreation keeps one fragment, and that sign-up with location providers off shows
 * the location prompt.
 */
package placesearch;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.mylocation.InputLocationActivity;
import com.mingle.twine.activities.mylocation.PlaceSearchActivity;
import com.mingle.twine.activities.onboarding.SignUpInfoActivity;
import com.mingle.twine.models.Place;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import launcher.Screens;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.ServerTestBase;

import static com.mingle.twine.activities.onboarding.SignUpInfoActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Place search: debounced queries to the server, the empty state, clearing, and handing the pick back; the location prompt. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchFragmentTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stands in for the computation scheduler; its time moves only through advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();
    private Activity screen;

    @Subscribe
    public void onEvent(Object event) {
    }

    @Before
    public void openSearch() throws Exception {
        // Installed before any screen starts, so the timed operators the screen sets up run on the
        // test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    /**
     * Sets the text, moves the test clock by waitMs, then idles the main looper 100 ms so results
     * posted there are shown; returns the result list, whose contents depend on whether waitMs was
     * long enough.
     */
    private RecyclerView search(String query, long waitMs) {
        ((EditText) screen.findViewById(R.id.searchInput)).setText(query);
        clock.advanceTimeBy(waitMs, TimeUnit.MILLISECONDS);
        idle(100);
        return screen.findViewById(R.id.recyclerView);
    }

    @Test
    public void searchesAfterTypingSettlesAndHandsThePickedPlaceBack() throws Exception {
        // The same flow runs from the place search screen with the "SG" argument and from the
        // location input screen, and both must hand the pick back the same way.
        for (Intent intent : new Intent[]{PlaceSearchActivity.newIntent(app, "SG"), new Intent(app, InputLocationActivity.class)}) {
            screen = Screens.follow(intent);
            RecyclerView list = search("singa", 100);
            // After 100 ms on the clock the progress bar shows; advancing 500 ms more brings the
            // server's results.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
            clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
            idle(100);
            // "singa" yields five places on the stub server, and the one at position 1 is Marina
            // Bay.
            assertEquals(5, list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, list.getVisibility());
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            // Picking finishes the screen, with the place in its result intent under the "place"
            // extra.
            assertTrue(screen.isFinishing());
            Place place = (Place) shadowOf(screen).getResultIntent().getSerializableExtra("place");
            assertEquals("Marina Bay, Singapore", place.getName());
        }
    }

    @Test
    public void noMatchShowsTheEmptyStateAndClearResetsIt() throws Exception {
        screen = Screens.follow(PlaceSearchActivity.newIntent(app, "SG"));
        // A query with no match shows the empty view with text naming the query; clearing empties
        // the input, hides the clear button and puts back the general no-results text.
        search("Kuala", 1000);
        TextView empty = screen.findViewById(R.id.emptyText);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyView).getVisibility());
        assertTrue(empty.getText().toString().contains("Kuala"));
        screen.findViewById(R.id.clearButton).performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.searchInput)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.clearButton).getVisibility());
        assertEquals(app.getString(R.string.tw_search_no_results), empty.getText().toString());
    }

    @Test
    public void typingBackToTheLastSearchShowsItsResultsAgain() throws Exception {
        screen = Screens.follow(PlaceSearchActivity.newIntent(app, "SG"));
        // "singa" is searched, then "singap" typed and at once back to "singa" before the clock
        // moves; afterwards the progress bar is hidden and the list visible, so returning to the
        // last query shows its results with no search left loading.
        search("singa", 0);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        search("singap", 0);
        RecyclerView list = search("singa", 0);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(100);
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aRecreatedSearchScreenKeepsOneSearch() {
        // Built directly rather than through Screens.follow so recreate can be called on the
        // controller; afterwards exactly one PlaceSearchFragment must be attached.
        FragmentActivity search = org.robolectric.Robolectric.buildActivity(PlaceSearchActivity.class, PlaceSearchActivity.newIntent(app, "SG"))
                .setup().recreate().get();
        assertEquals(1, search.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PlaceSearchFragment).count());
    }

    @Test
    public void withLocationOffTheSignUpAsksToTurnItOn() throws Exception {
        // Permissions are granted but both GPS and network providers are off, so only the
        // switched-off location can lead sign-up to show the prompt under its simple class name
        // tag.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        FragmentActivity signUp = (FragmentActivity) Screens.follow(new Intent(app, SignUpInfoActivity.class));
        assertTrue(signUp.getSupportFragmentManager().findFragmentByTag(LocationPromptFragment.class.getSimpleName()) instanceof LocationPromptFragment);
    }
}
