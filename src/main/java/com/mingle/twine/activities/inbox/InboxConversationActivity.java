package com.mingle.twine.activities.inbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.innovate.SingaporeSocial.R;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;

/** One inbox conversation: its title and the text of its messages, oldest first. */
public class InboxConversationActivity extends BaseActivity {
    private InboxConversation conversation;

    /** The conversation with that inbox user; name titles it while there is none yet. */
    public static void start(Context context, int userId, int inboxUserId, String name, String photoUrl, String status,
                             boolean verified, boolean fromFeed, String source) {
        context.startActivity(new Intent(context, InboxConversationActivity.class)
                .putExtra("inbox_user_id", inboxUserId).putExtra("name", name));
    }

    public static void openConversation(Context context, int conversationId) {
        context.startActivity(new Intent(context, InboxConversationActivity.class).putExtra("conversation_id", conversationId));
    }

    public InboxConversation getConversation() {
        return conversation;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_info_screen);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        InboxService inbox = ((TwineApplication) getApplication()).getInboxService();
        int id = getIntent().getIntExtra("conversation_id", 0);
        conversation = id != 0 ? inbox.getConversation(id) : inbox.getConversationByUser(getIntent().getIntExtra("inbox_user_id", 0));
        setTitle(conversation != null ? conversation.getTitle() : getIntent().getStringExtra("name"));
        StringBuilder text = new StringBuilder();
        if (conversation != null && conversation.getMessages() != null) {
            for (InboxMessage message : conversation.getMessages()) {
                if (message.getText() != null) {
                    text.append(message.getText()).append('\n');
                }
            }
        }
        ((TextView) findViewById(R.id.tvMessage)).setText(text);
    }
}
