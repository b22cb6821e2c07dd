package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.innovate.SingaporeSocial.R;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.inbox.InboxConversationActivity;

import java.util.ArrayList;
import java.util.List;

import uc.ScrollableTabFragment;

/** The inbox tab: the conversations (tab 0) and those whose last message waits for a reply (tab 1). */
public class HomeFragment extends Fragment implements TabLayout.OnTabSelectedListener {
    ViewModelProvider viewModelProvider;
    private TabLayout tabs;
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
        TabLayout.Tab tab = tabs.getTabAt(selectedTab);
        if (tab != null) {
            tab.select();
        }
        tabs.addOnTabSelectedListener(this);
        if (getChildFragmentManager().findFragmentById(R.id.inboxPage) == null) {
            showPage(selectedTab);
        }
        return root;
    }

    /** Shows the tab; callable before the view exists (the tab then shows first). */
    public void selectTab(int index, String source) {
        selectedTab = index;
        if (tabs != null && tabs.getTabAt(index) != null) {
            tabs.getTabAt(index).select();
        }
    }

    public boolean isFirstTabSelected() {
        return selectedTab == 0;
    }

    public Fragment getCurrentFragment() {
        return isAdded() ? getChildFragmentManager().findFragmentById(R.id.inboxPage) : null;
    }

    /** On the first tab scrolled down, goes back to its top and answers true (the back press is used up). */
    public boolean firstTabCanGoBack() {
        Fragment page = getCurrentFragment();
        if (isFirstTabSelected() && page instanceof ConversationsPage && ((ConversationsPage) page).isScrolled()) {
            ((ConversationsPage) page).scrollToTop();
            return true;
        }
        return false;
    }

    private void showPage(int index) {
        selectedTab = index;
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

    /** One page of the inbox: a list of conversation titles; a tap opens the conversation. */
    public static class ConversationsPage extends ListFragment implements ScrollableTabFragment {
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
            InboxService inbox = TwineApplication.getInstance().getInboxService();
            List<String> titles = new ArrayList<>();
            shown.clear();
            for (InboxConversation conversation : inbox.getConversations()) {
                if (!requireArguments().getBoolean("waiting_only") || inbox.isWaitingForReply(conversation)) {
                    shown.add(conversation);
                    titles.add(conversation.getTitle());
                }
            }
            setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        }

        @Override
        public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
            InboxConversationActivity.openConversation(requireActivity(), shown.get(position).getId());
        }

        boolean isScrolled() {
            return getView() != null && getListView().getFirstVisiblePosition() > 0;
        }

        @Override
        public void scrollToTop() {
            if (getView() != null) {
                getListView().setSelection(0);
            }
        }
    }
}
