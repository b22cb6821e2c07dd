/*
 * Covers the status, unlock, user info, bottom sheet, profile action and media preview dialogs.
 * Each is shown under the tag "dialog", with the main looper idled after every show and click. The
 * calls builder records which listener methods ran and in what order, so an empty string proves
 * that nothing was called. Some tests save a user to the session first, and tearDown clears it.
 * The media tests also wait in real time, because photo loading and video setup need more than
 * looper time.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.feed.ui.ProfileActionDialog;
import app.media.BottomSheetFragment;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class StatusAndSheetDialogsTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Each listener appends a fixed word, so the content names the callbacks that ran, in order.
     */
    private final StringBuilder calls = new StringBuilder();

    private <T extends DialogFragment> T show(T dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private boolean isShown() {
        return activity.getSupportFragmentManager().findFragmentByTag("dialog") != null;
    }

    private String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    /**
     * Parses a profile from JSON with Gson; only the fields given are set.
     */
    private FeedUser feedUser(String json) {
        return new Gson().fromJson(json, FeedUser.class);
    }

    @After
    public void tearDown() {
        // The session is a singleton, and clearing the user keeps its blocked list out of later
        // tests.
        SessionManager.getInstance().saveUser(null);
    }

    @Test
    public void statusDialogShowsTextsAndButtonRunsListenerThenCloses() {
        StatusDialog dialog = StatusDialog.newInstance("Photo uploaded", "Got it");
        dialog.setOnButtonClickListener(v -> calls.append("button"));
        show(dialog);
        assertEquals("Photo uploaded", text(dialog, R.id.tvStatus));
        assertEquals("Got it", text(dialog, R.id.btnAction));
        // The action button runs the listener and then dismisses the dialog.
        click(dialog, R.id.btnAction);
        assertEquals("button", calls.toString());
        assertFalse(isShown());
    }

    @Test
    public void unlockFanConfirmLeavesClosingToItsListenerButCloseDismisses() {
        UnlockFanConfirmDialog dialog = new UnlockFanConfirmDialog("Unlock", "Watch a video");
        dialog.setOnConfirmListener(v -> calls.append("confirm"));
        show(dialog);
        assertEquals("Watch a video", text(dialog, R.id.tvMessage));
        // Confirm notifies the listener without closing; only the close button dismisses.
        click(dialog, R.id.btnConfirm);
        assertEquals("confirm", calls.toString());
        assertTrue(isShown());
        click(dialog, R.id.btnClose);
        assertFalse(isShown());
    }

    @Test
    public void unlockFanConfirmComesBackWithItsTextsWhenTheScreenIsRecreated() {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        new UnlockFanConfirmDialog("Unlock", "Watch a video").show(screen.get().getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();
        // After recreation the fragment manager restores the dialog under its tag, and both the
        // title and the message must survive.
        screen.recreate();
        DialogFragment dialog = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Unlock", text(dialog, R.id.tvTitle));
        assertEquals("Watch a video", text(dialog, R.id.tvMessage));
    }

    @Test
    public void userInfoDialogListsTheUsersTestDetails() {
        UserInfoDialogFragment dialog = show(UserInfoDialogFragment.newInstance(feedUser(
                "{\"id\":42,\"inbox_user_id\":7,\"test_mode_info\":{\"ab_test_group\":\"B\",\"coins_left\":12}}")));
        String info = text(dialog, R.id.infoText);
        // The profile has no net source, so that line prints null; the text is passed to
        // assertTrue so a failure shows it in full.
        assertTrue(info, info.startsWith("ID: 42\nInbox user ID: 7\nAB test group: B\nNet source (channel): null\n"));
        assertTrue(info, info.contains("Coins left: 12\n"));
        click(dialog, R.id.closeButton);
        assertFalse(isShown());
    }

    @Test
    public void bottomSheetConfirmTellsListenerAndCloses() {
        BottomSheetFragment sheet = new BottomSheetFragment();
        sheet.setActionListener(new BottomSheetFragment.ActionListener() {
            @Override public void onConfirm() { calls.append("confirm"); }
            @Override public void onCancel() { calls.append("cancel"); }
        });
        click(show(sheet), R.id.confirmButton);
        assertEquals("confirm", calls.toString());
        assertFalse(isShown());
    }

    private ProfileActionDialog showProfileActions(FeedUser profile) {
        // Saves a current user whose blocked list holds id 5, which decides the title of the first
        // option.
        User me = new Gson().fromJson("{\"id\":1,\"blocked_user_ids\":[5]}", User.class);
        SessionManager.getInstance().saveUser(me);
        ProfileActionDialog dialog = ProfileActionDialog.newInstance(profile);
        dialog.setListener(new ProfileActionDialog.ProfileActionListener() {
            @Override public void onBlock() { calls.append("block"); }
            @Override public void onReport() { calls.append("report"); }
        });
        return show(dialog);
    }

    @Test
    public void profileActionsOfferUnblockForABlockedUserAndReport() {
        ProfileActionDialog dialog = showProfileActions(feedUser("{\"id\":5}"));
        // Profile 5 is in the blocked list, so the option reads tw_unblock.
        assertEquals(activity.getString(R.string.tw_unblock), text(dialog, R.id.titleText));
        click(dialog, R.id.reportOption);
        assertEquals("report", calls.toString());
        assertFalse(isShown());
    }

    @Test
    public void profileActionsRefuseToBlockAReportedUser() {
        // Marks user 6 as reported before the dialog opens.
        SessionManager.getInstance().onUserReported(6);
        ProfileActionDialog dialog = showProfileActions(feedUser("{\"id\":6}"));
        assertEquals(activity.getString(R.string.tw_block), text(dialog, R.id.titleText));
        // Blocking a reported user calls no listener and keeps this dialog open. It also pops a
        // separate dialog whose message says the user was already flagged.
        click(dialog, R.id.blockOption);
        assertEquals("", calls.toString());
        assertTrue(isShown());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.tw_already_flagged_user), message.getText().toString());
    }

    @Test
    public void mediaPreviewShowsATextOrLoadsAPhotoAndCloses() throws Exception {
        MediaPreviewDialog text = show(MediaPreviewDialog.newTextInstance(" <b>Hi</b> there "));
        // Markup is stripped and the outer spaces trimmed, so " <b>Hi</b> there " becomes "Hi
        // there".
        assertEquals("Hi there", text(text, R.id.tvMessage));
        assertEquals(View.GONE, text.requireView().findViewById(R.id.ivPhoto).getVisibility());
        click(text, R.id.btnClose);
        assertFalse(isShown());
        // Writes a real 8x8 PNG so the photo path has an image to decode.
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaPreviewDialog photo = show(MediaPreviewDialog.newPhotoInstance(file.getPath()));
        View progress = photo.requireView().findViewById(R.id.progressBar);
        // Polls for up to 100 rounds of 50 ms, about 5 s, sleeping in real time and idling the
        // looper until the progress bar hides.
        for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(((ImageView) photo.requireView().findViewById(R.id.ivPhoto)).getDrawable() != null);
        assertEquals(View.GONE, photo.requireView().findViewById(R.id.tvMessage).getVisibility());
    }

    @Test
    public void mediaPreviewPlaysAnAudioAndKeepsLoadingAVideoThatCannotPlay() throws Exception {
        // The audio URI points at no file, yet the player view shows the pause icon right after
        // show.
        MediaPreviewDialog audio = show(MediaPreviewDialog.newAudioInstance("file:///none.m4a", 0));
        ViewGroup player = audio.requireView().findViewById(R.id.audioPlayerView);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The play button is the first child of the player view, and its drawable is checked by
        // the resource it was created from.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(((ImageView) player.getChildAt(0)).getDrawable()).getCreatedFromResId());
        click(audio, R.id.btnClose);
        // The temp clip is empty, so the video has nothing to play.
        File clip = File.createTempFile("clip", ".mp4");
        MediaPreviewDialog video = show(MediaPreviewDialog.newVideoInstance(1, 2L, clip.getPath(), clip.getPath()));
        // A real sleep plus two seconds of looper time give the player time to act; the video
        // view, thumbnail and progress bar still stay visible, with progress at 0%.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int id : new int[]{R.id.videoView, R.id.ivVideoThumbnail, R.id.progressBar}) assertEquals(View.VISIBLE, video.requireView().findViewById(id).getVisibility());
        assertEquals("0%", text(video, R.id.tvProgress));
        click(video, R.id.btnClose);
        assertFalse(isShown());
    }
}
