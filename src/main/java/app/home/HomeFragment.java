/*
 * Hosts a two-tab bar over one child container: choosing a tab replaces the child with a fresh
 * ConversationsPage, set to waiting-only for the second tab. selectedTab is shared by the bar,
 * selectTab and showPage, so a tab chosen before the view exists is the one shown first. Each page
 * lists conversations while resumed: it registers for new-message events, loads on resume and on
 * each event, fetches off the main thread and drops results once paused. The page keeps the
 * conversations it lists in row order, so a tap's position finds its conversation.
 */
package app.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.innovate.SingaporeSocial.R;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageCreatedEvent;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.models.User;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.helpers.ErrorLogger;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import session.SessionManager;
import uc.ScrollableTabFragment;

/** The inbox tab: the conversations (tab 0) and those whose last message waits for a reply (tab 1). */
public class HomeFragment extends Fragment implements TabLayout.OnTabSelectedListener {
    /**
     * Filled by HomeFragmentInjector.
     */
    ViewModelProvider viewModelProvider;
    private TabLayout tabs;
    /**
     * 0 for all conversations, 1 for waiting ones; starts at 0.
     */
    private int selectedTab;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        tabs = root.findViewById(R.id.inboxTabs);
        tabs.addTab(tabs.newTab().setText(R.string.tw_inbox_tab_messages));
        tabs.addTab(tabs.newTab().setText(R.string.tw_inbox_tab_waiting));
        // Selected before the listener is added, so this selection does not itself replace the
        // page.
        TabLayout.Tab tab = tabs.getTabAt(selectedTab);
        if (tab != null) {
            tab.select();
        }
        tabs.addOnTabSelectedListener(this);
        // After recreation the fragment manager restores the child page, so a new one is added
        // only when the container is empty.
        if (getChildFragmentManager().findFragmentById(R.id.inboxPage) == null) {
            showPage(selectedTab);
        }
        return root;
    }

    /** Shows the tab; callable before the view exists (the tab then shows first). */
    public void selectTab(int index, String source) {
        // Selecting a different tab runs onTabSelected and showPage; selecting the current one
        // runs onTabReselected, which does nothing.
        selectedTab = index;
        if (tabs != null && tabs.getTabAt(index) != null) {
            tabs.getTabAt(index).select();
        }
    }

    public boolean isFirstTabSelected() {
        return selectedTab == 0;
    }

    public Fragment getCurrentFragment() {
        // Null when this fragment is not attached.
        return isAdded() ? getChildFragmentManager().findFragmentById(R.id.inboxPage) : null;
    }

    /** On the first tab scrolled down, goes back to its top and answers true (the back press is used up). */
    public boolean firstTabCanGoBack() {
        // e.g. on tab 0 with row 5 first visible, the list jumps to row 0 and true is returned; at
        // row 0, false lets the caller handle back.
        Fragment page = getCurrentFragment();
        if (isFirstTabSelected() && page instanceof ConversationsPage && ((ConversationsPage) page).isScrolled()) {
            ((ConversationsPage) page).scrollToTop();
            return true;
        }
        return false;
    }

    private void showPage(int index) {
        selectedTab = index;
        // Any index other than 1 shows all conversations; the commit runs later, not at once.
        getChildFragmentManager().beginTransaction().replace(R.id.inboxPage, ConversationsPage.newInstance(index == 1)).commit();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showPage(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /** One page of the inbox: the conversations, newest first, with their new messages and the last one; a tap opens one. */
    public static class ConversationsPage extends ListFragment implements ScrollableTabFragment {
        /**
         * Matches the adapter's rows one to one, in the same order.
         */
        private final List<InboxConversation> shown = new ArrayList<>();

        static ConversationsPage newInstance(boolean waitingOnly) {
            ConversationsPage page = new ConversationsPage();
            Bundle args = new Bundle();
            args.putBoolean("waiting_only", waitingOnly);
            page.setArguments(args);
            return page;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Events arrive only between resume and pause; messages that came while paused are
            // picked up by the load on resume.
            EventBus.getDefault().register(this);
            load();
        }

        @Override
        public void onPause() {
            EventBus.getDefault().unregister(this);
            super.onPause();
        }

        /** No banner shows over the inbox: the list is fetched again instead. */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(InboxMessageCreatedEvent event) {
            load();
        }

        /** Fetches the conversations on io and lists them. */
        private void load() {
            InboxService inbox = TwineApplication.getInstance().getInboxService();
            // getConversations runs on an io thread and the list is built on the main thread. A
            // result arriving after pause is disposed of unseen, and an error is only logged,
            // leaving the old list in place.
            Single.fromCallable(inbox::getConversations)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_PAUSE)))
                    .subscribe(conversations -> show(inbox, conversations), ErrorLogger::log);
        }

        private void show(InboxService inbox, List<InboxConversation> conversations) {
            List<Map<String, String>> rows = new ArrayList<>();
            shown.clear();
            for (InboxConversation conversation : conversations) {
                // Without waiting_only every conversation is listed; with it, only those
                // isWaitingForReply accepts.
                if (!requireArguments().getBoolean("waiting_only") || inbox.isWaitingForReply(conversation)) {
                    shown.add(conversation);
                    Map<String, String> row = new HashMap<>();
                    // With unread messages the title goes through tw_inbox_unread with the count;
                    // otherwise it is the bare title.
                    row.put("title", conversation.getUnreadCount() > 0
                            ? getString(R.string.tw_inbox_unread, conversation.getTitle(), conversation.getUnreadCount()) : conversation.getTitle());
                    row.put("last", lastMessage(conversation));
                    rows.add(row);
                }
            }
            // Each row shows the title in text1 and the last-message text in text2; a new adapter
            // replaces the old one on every load.
            setListAdapter(new SimpleAdapter(requireContext(), rows, android.R.layout.simple_list_item_2,
                    new String[]{"title", "last"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }

        /** The last message's text, or what it holds. */
        private String lastMessage(InboxConversation conversation) {
            List<InboxMessage> messages = conversation.getMessages();
            InboxMessage last = messages == null || messages.isEmpty() ? null : messages.get(messages.size() - 1);
            // No messages gives an empty string; a last message with text gives that text.
            if (last == null || !TextUtils.isEmpty(last.getText())) {
                return last != null ? last.getText() : "";
            }
            User me = SessionManager.getInstance().getCurrentUser();
            // Sent means the sender's inbox user id equals the session user's; without a session
            // user or a sender the message counts as received.
            boolean sent = me != null && last.getSender() != null && last.getSender().getInboxUserId() == me.getInboxUserId();
            // Checked in order image, then video; any other textless message is labeled audio.
            if (last.getImage() != null) {
                return getString(sent ? R.string.inbox_conversation_message_photo_attached_sent : R.string.inbox_conversation_message_photo_attached_received);
            }
            if (last.getVideo() != null) {
                return getString(sent ? R.string.inbox_conversation_message_video_attached_sent : R.string.inbox_conversation_message_video_attached_received);
            }
            return getString(sent ? R.string.inbox_conversation_message_audio_attached_sent : R.string.inbox_conversation_message_audio_attached_received);
        }

        @Override
        public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
            // position indexes shown, which follows the rows.
            InboxConversationActivity.openConversation(requireActivity(), shown.get(position).getId());
        }

        boolean isScrolled() {
            // True once the first visible row is past 0; false when the page has no view.
            return getView() != null && getListView().getFirstVisiblePosition() > 0;
        }

        @Override
        public void scrollToTop() {
            // Without a view there is no list to move.
            if (getView() != null) {
                getListView().setSelection(0);
            }
        }
    }
}
