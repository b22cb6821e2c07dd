/*
 * Walks ReportViewModel through reporting a feed user against the stub server. The flow is: choose
 * one of the two reasons in the user's config, then a sub-reason, then optional free text, then
 * send. reportAs injects the reasons by turning the user into JSON and adding a config before
 * signing in. The stub server keeps each report body in server.reports; a successful report also
 * posts a RemoveFeedUserEvent, caught by onEvent, and flags the user in the session.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.ReportSubReason;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent;

import events.EventBusHelper;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ReportViewModelTest extends ViewModelTestBase {
    private RemoveFeedUserEvent removed;

    @Subscribe
    public void onEvent(RemoveFeedUserEvent event) {
        removed = event;
    }

    /** Ada signed in, with the report reasons her config gives: one reason with a sub-reason that takes no text. */
    private ReportViewModel reportAs(User ada) {
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(ada).getAsJsonObject();
        // Index 0 is the reason with code fake and index 1 the one with code rude.
        json.add("config", JsonParser.parseString("{\"report_settings\":{\"feed_report_reasons\":[{\"code\":\"fake\"},{\"code\":\"rude\"}]}}"));
        signIn(gson.fromJson(json, User.class));
        return viewModel(ReportViewModel.class);
    }

    private ReportSubReason subReason() {
        return new Gson().fromJson("{\"type\":\"profile\",\"code\":\"photos\",\"free_text_allowed\":false}", ReportSubReason.class);
    }

    @Test
    public void reportsAUserFromTheFeed() {
        User ben = signUp("Ben");
        ReportViewModel vm = reportAs(signUp("Ada"));
        // The test is registered only around the report, so removed can only come from this
        // report.
        EventBusHelper.getDefault().register(this);
        vm.startFeedReport(ben.getId(), 3);
        assertTrue(vm.hasMultipleReasons());
        vm.selectReason(vm.getReasons().getValue().get(0));
        // Choosing a reason moves the flow to step 1.
        assertEquals(1, (int) vm.getStep().getValue().getContent());
        // A sub-reason with free_text_allowed false sends the report at once, with no sendReport
        // call.
        vm.selectSubReason(subReason());
        EventBusHelper.getDefault().unregister(this);

        assertTrue(vm.getReported().getValue().getContent());
        assertEquals(1, server.reports.size());
        assertEquals("fake", server.reports.get(0).get("reason").getAsString());
        assertEquals(ben.getId(), removed.getUserId());
        assertTrue(SessionManager.getInstance().isFlagged(new Gson().fromJson("{\"id\":" + ben.getId() + "}", FeedUser.class)));
    }

    @Test
    public void aFailedReportGivesTheError() {
        ReportViewModel vm = reportAs(signUp("Ada"));
        // 9999 names a user the server does not have, so the report fails.
        vm.startFeedReport(9999, 0);
        vm.selectReason(vm.getReasons().getValue().get(1));
        vm.selectSubReason(subReason());
        assertNotNull(vm.getError().getValue().getContent());
        assertFalse(vm.getReported().getValue().getContent());
        assertFalse(vm.getSubmitted().getValue().getContent());
    }

    @Test
    public void stepsNeverGoBelowTheFirst() {
        ReportViewModel vm = reportAs(signUp("Ada"));
        vm.startFeedReport(1, 0);
        // Decrementing from step 0 must leave it at 0.
        vm.decrementStep();
        assertEquals(0, (int) vm.getStep().getValue().getContent());
    }

    @Test
    public void aSubReasonTakingTextWaitsForTheTextAndSendsIt() {
        User ben = signUp("Ben");
        ReportViewModel vm = reportAs(signUp("Ada"));
        vm.startFeedReport(ben.getId(), 0);
        vm.selectReason(vm.getReasons().getValue().get(1));
        vm.selectSubReason(new Gson().fromJson("{\"type\":\"profile\",\"code\":\"bio\",\"free_text_allowed\":true}", ReportSubReason.class));
        // A sub-reason that allows text moves to step 2 and sends nothing yet.
        assertEquals(2, (int) vm.getStep().getValue().getContent());
        assertTrue(server.reports.isEmpty());
        vm.setFreeText("rude words");
        assertTrue(vm.getCanSubmit().getValue().getContent());
        vm.sendReport(true);
        // The three recorded fields are joined with slashes, giving rude/bio/rude words.
        assertEquals("rude/bio/rude words", server.reports.get(0).get("reason").getAsString() + "/"
                + server.reports.get(0).get("sub_reason").getAsString() + "/" + server.reports.get(0).get("free_text").getAsString());
    }
}
