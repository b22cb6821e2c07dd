/*
 * Loads one conversation from InboxService on the io scheduler, marks it read and shows its
 * messages in a RecyclerView, one row per message. A send goes through MessagingClient and on
 * success reloads by the returned conversation id; a new-message event for this conversation, or
 * any such event while none is loaded, also reloads. Audio rows share one ExoAudioPlayer whose
 * callbacks record the current message and its state, and each change redraws all rows so the
 * button labels follow. The player is released in onDestroy.
 */
package com.mingle.twine.activities.inbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.innovate.SingaporeSocial.R;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageCreatedEvent;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.fragments.dialog.report.ReportDialog;
import com.mingle.twine.models.AudioMessageModel;
import com.mingle.twine.models.PlayerStateModel;
import com.mingle.twine.models.User;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioPlayer;
import app.audio.ExoAudioPlayer;
import app.dialogs.MediaPreviewDialog;
import app.helpers.ErrorLogger;
import app.util.ImageLoader;
import app.util.ViewUtils;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import rx.SchedulerUtils;
import session.SessionManager;

/**
 * One inbox conversation: its messages (text, photo, video, audio), oldest first, and a box that sends a text. A tap
 * on a text, photo or video previews it; an audio message plays and pauses in place.
 */
public class InboxConversationActivity extends BaseActivity implements AudioPlayer.Listener {
    /** ExoAudioPlayer's playing, paused and loading states. */
    private static final int PLAYING = 1, PAUSED = 2, LOADING = 3;
    /**
     * Null until a load finds a conversation; until then sends use id 0 plus the intent's inbox
     * user id.
     */
    private InboxConversation conversation;
    /**
     * The adapter's data; it is replaced wholesale by each show.
     */
    private final List<InboxMessage> messages = new ArrayList<>();
    private final MessagesAdapter adapter = new MessagesAdapter();
    private AudioPlayer audioPlayer;
    /**
     * -1 until the player reports a current message; each row compares its message id against it.
     */
    private long audioId = -1;
    /**
     * One of PLAYING, PAUSED or LOADING, or 0 after completion or an error.
     */
    private int audioState;
    private EditText input;

    /** The conversation with that inbox user; name titles it while there is none yet. */
    public static void start(Context context, int userId, int inboxUserId, String name, String photoUrl, String status,
                             boolean verified, boolean fromFeed, String source) {
        // Only the inbox user id and the name reach the intent; load uses the id to find the
        // conversation when no conversation id is given.
        context.startActivity(new Intent(context, InboxConversationActivity.class)
                .putExtra("inbox_user_id", inboxUserId).putExtra("name", name));
    }

    public static void openConversation(Context context, int conversationId) {
        // No inbox_user_id extra is set, so the id lookup is the only path.
        context.startActivity(new Intent(context, InboxConversationActivity.class).putExtra("conversation_id", conversationId));
    }

    public InboxConversation getConversation() {
        return conversation;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inbox_conversation);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("name"));
        RecyclerView list = findViewById(R.id.rvMessages);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        input = findViewById(R.id.etMessage);
        findViewById(R.id.btnSend).setOnClickListener(v -> send());
        audioPlayer = new ExoAudioPlayer(this);
        audioPlayer.addListener(this);
        // A missing conversation_id extra gives 0, which load treats as a lookup by inbox user.
        load(getIntent().getIntExtra("conversation_id", 0));
    }

    /** Fetches the conversation (by its id, else the one with the intent's inbox user, if any) on io, shows it and marks it read. */
    private void load(int conversationId) {
        InboxService inbox = ((TwineApplication) getApplication()).getInboxService();
        int inboxUserId = getIntent().getIntExtra("inbox_user_id", 0);
        Maybe.fromCallable(() -> {
            // A nonzero id is fetched directly.
            InboxConversation found = conversationId != 0 ? inbox.getConversation(conversationId) : null;
            if (conversationId == 0) {
                // getConversations runs before the lookup by user, and a match is then fetched
                // again by its id.
                inbox.getConversations();
                found = inbox.getConversationByUser(inboxUserId);
                found = found != null ? inbox.getConversation(found.getId()) : null;
            }
            if (found != null) {
                // Marking read happens inside the background call, before the result reaches the
                // screen.
                inbox.markAsRead(found.getId());
            }
            // Maybe.fromCallable completes empty on null, so show is not called and the title
            // stays the intent's name.
            return found;
        })
                .subscribeOn(SchedulerUtils.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::show, ErrorLogger::log);
    }

    private void show(InboxConversation found) {
        conversation = found;
        // The title switches from the intent's name to the conversation's own title.
        setTitle(found.getTitle());
        messages.clear();
        if (found.getMessages() != null) {
            messages.addAll(found.getMessages());
        }
        adapter.notifyDataSetChanged();
        ((RecyclerView) findViewById(R.id.rvMessages)).scrollToPosition(Math.max(0, messages.size() - 1));
    }

    /** Sends the typed text through the messaging client; the conversation is then fetched again. */
    private void send() {
        String text = input.getText().toString().trim();
        // Blank or whitespace-only input sends nothing.
        if (text.isEmpty()) {
            return;
        }
        ((TwineApplication) getApplication()).getMessagingClient()
                .sendMessage(conversation != null ? conversation.getId() : 0, getIntent().getIntExtra("inbox_user_id", 0), text)
                .subscribeOn(SchedulerUtils.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(id -> {
                    // The input is cleared only on success, so a failed send keeps the text for
                    // another try.
                    input.setText("");
                    load(id);
                }, e -> ViewUtils.showError(this, e));
    }

    /** A new message of this conversation shows at once; one of another conversation shows as the banner. */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxMessageCreatedEvent event) {
        // With no conversation loaded, any new message triggers a load by inbox user, since the id
        // passed is 0.
        if (conversation == null || conversation.getId() == event.getConversationId()) {
            load(conversation != null ? conversation.getId() : 0);
        } else {
            // Messages of other conversations go to BaseActivity's handling.
            super.onEvent(event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tw_activity_inbox_conversation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Report works only once a conversation is loaded; otherwise the item falls through to
        // super.
        if (item.getItemId() == R.id.action_report && conversation != null) {
            ReportDialog.showForConversation(this, conversation.getId(), conversation.getTitle());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (audioPlayer != null) {
            // The player is null if setupContent never ran; it is released before super tears the
            // activity down.
            audioPlayer.release();
        }
        super.onDestroy();
    }

    private void preview(MediaPreviewDialog dialog) {
        dialog.show(getSupportFragmentManager(), MediaPreviewDialog.class.getSimpleName());
    }

    /** Pauses the audio message while it plays or loads, else plays it (from where it was paused). */
    private void toggleAudio(InboxMessage message) {
        // Pauses only when the tapped message is current and playing or loading; e.g. message 7
        // playing and 7 tapped pauses, while 8 tapped plays 8.
        if (audioId == message.getId() && (audioState == PLAYING || audioState == LOADING)) {
            audioPlayer.pause();
        } else {
            // getAudio is non-null here because bind shows the button only for audio messages.
            audioPlayer.play(new AudioMessageModel(message.getId(), message.getAudio().getUrl(), null));
        }
    }

    @Override
    public void onMessageChanged(AudioMessageModel oldMessage, AudioMessageModel newMessage) {
        // audioId follows the player's report, not the tap, so the labels move only once the
        // player switches.
        audioId = newMessage.getId();
    }

    @Override
    public void onStateChanged(PlayerStateModel state) {
        audioState = state.getState();
        // All rows are redrawn because both the previous and the new current row may change label.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCompleted(AudioMessageModel message) {
        // 0 matches none of the three states, so the row's label falls back to play.
        audioState = 0;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String message) {
        audioState = 0;
        adapter.notifyDataSetChanged();
        // The error text is wrapped in an exception for the logger.
        ErrorLogger.log(new IllegalStateException(message));
    }

    /** One message: mine on the right, the other user's on the left. */
    private void bind(View row, InboxMessage message) {
        User me = SessionManager.getInstance().getCurrentUser();
        // A message is mine when its sender's inbox user id equals the session user's; no session
        // user or no sender counts as the other's.
        boolean mine = me != null && message.getSender() != null && message.getSender().getInboxUserId() == me.getInboxUserId();
        ((LinearLayout) row).setGravity(mine ? Gravity.END : Gravity.START);
        TextView text = row.findViewById(R.id.tvText);
        // An empty text hides the bubble; its click listener is set either way.
        text.setVisibility(TextUtils.isEmpty(message.getText()) ? View.GONE : View.VISIBLE);
        text.setText(message.getText());
        text.setBackgroundResource(mine ? R.color.tw_primaryColor : R.color.tw_line_gray_color);
        text.setTextColor(mine ? Color.WHITE : Color.BLACK);
        text.setOnClickListener(v -> preview(MediaPreviewDialog.newTextInstance(message.getText())));
        ImageView media = row.findViewById(R.id.ivMedia);
        // When a message has both, the photo wins over the video.
        InboxMessage.Media photo = message.getImage(), video = message.getVideo();
        media.setVisibility(photo != null || video != null ? View.VISIBLE : View.GONE);
        if (photo != null || video != null) {
            ImageLoader.with(this).load(photo != null ? photo.getUrl() : video.getThumbnailUrl()).into(media);
            // conversation is non-null here because rows exist only after show has set it.
            media.setOnClickListener(v -> preview(photo != null ? MediaPreviewDialog.newPhotoInstance(photo.getUrl())
                    : MediaPreviewDialog.newVideoInstance(conversation.getId(), message.getId(), video.getThumbnailUrl(), video.getUrl())));
        }
        Button audio = row.findViewById(R.id.btnAudio);
        audio.setVisibility(message.getAudio() != null ? View.VISIBLE : View.GONE);
        // Only the current row reflects the state: with audioState PAUSED on message 12, row 12
        // shows resume and the rest show play.
        boolean current = message.getId() == audioId;
        audio.setText(!current ? R.string.tw_audio_play : audioState == PLAYING ? R.string.tw_audio_pause
                : audioState == LOADING ? R.string.tw_audio_loading : audioState == PAUSED ? R.string.tw_audio_resume : R.string.tw_audio_play);
        audio.setOnClickListener(v -> toggleAudio(message));
    }

    private final class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty subclass; bind finds the row's views by id.
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_inbox_message, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // position indexes the same messages list that getItemCount counts.
            bind(holder.itemView, messages.get(position));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
