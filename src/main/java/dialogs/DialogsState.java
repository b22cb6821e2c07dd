/*
 * Shows each notification as one row of text in a plain ListView. onViewCreated injects the
 * provider, then subscribes to two LiveData streams of the view model: the list, which refills the
 * rows, and the opened notification, which starts the screen that notification points to. A tap
 * only asks the view model to mark the item read; opening waits for the view model to emit it. The
 * fragment keeps its own copy of the shown items so a row position maps back to its Notification.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.di.DaggerScreenComponents;
import app.storage.DataAccess;
import app.viewmodel.NotificationViewModel;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.activities.feedusers.MyFansActivity;
import com.mingle.twine.activities.feedusers.WhoViewedMeActivity;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.models.Notification;

import java.util.ArrayList;
import java.util.List;

import modules.HomeComponentModule;
import session.SessionManager;

/** The notifications list; a tap marks one read and opens its target. Its view model is the host activity's. */
public class DialogsState extends Fragment {
    /**
     * Public so DialogsStateInjector can assign it; it is null until the injection call in
     * onViewCreated has run.
     */
    public ViewModelProvider viewModelProvider;

    /**
     * Same order as the adapter rows, so shown.get(position) is the notification behind a tapped
     * row.
     */
    private final List<Notification> shown = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before the next line, which reads viewModelProvider.
        DaggerScreenComponents.builder().setAppComponent(TwineApplication.getInstance().getAppComponent()).build()
                .createScreenComponent(new HomeComponentModule(this)).injectDialogs(this);
        NotificationViewModel viewModel = viewModelProvider.get(NotificationViewModel.class);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1);
        ListView list = (ListView) view;
        list.setAdapter(adapter);
        // Marking read does not open anything here; open runs when getOpenedNotification emits.
        list.setOnItemClickListener((parent, item, position, id) -> viewModel.markAsRead(shown.get(position)));
        // Each emission clears both the list and the adapter and refills them together, keeping
        // positions aligned; a null list leaves the screen empty.
        viewModel.getNotifications().observe(getViewLifecycleOwner(), items -> {
            shown.clear();
            adapter.clear();
            if (items != null) {
                for (Notification n : items) {
                    shown.add(n);
                    // The label is the type with underscores turned to spaces, e.g. a_b becomes a
                    // b; a missing info or type still adds an empty row, so positions still line
                    // up.
                    adapter.add(n.getInfo() != null && n.getInfo().getType() != null
                            ? n.getInfo().getType().replace('_', ' ') : "");
                }
            }
        });
        viewModel.getOpenedNotification().observe(getViewLifecycleOwner(), this::open);
        // Cleared only on first creation, not when the fragment is restored from saved state.
        if (savedInstanceState == null) DataAccess.clearNotificationsAsync();
        viewModel.ensureLoaded();
    }

    /** Opens what the notification is about, as the in-app banners do. */
    private void open(Notification notification) {
        // Chooses the screen by the runtime type of info; any other type, or a null info, opens
        // nothing.
        Notification.NotificationInfo info = notification.getInfo();
        String from = "notifications";
        if (info instanceof Notification.WhoViewedMeInfo) {
            startActivity(WhoViewedMeActivity.createIntent(requireContext(), from));
        } else if (info instanceof Notification.WhoLikedMeInfo || info instanceof Notification.LikeInfo) {
            startActivity(MyFansActivity.createIntent(requireContext(), from));
        } else if (info instanceof Notification.HiInfo) {
            FeedProfileActivity.start(requireContext(), ((Notification.HiInfo) info).getUserId(), from);
        } else if (info instanceof Notification.MatchedInfo) {
            Notification.MatchedInfo matched = (Notification.MatchedInfo) info;
            // Opens the other person's profile: if this match record's userId is the current user,
            // its otherUserId is shown, otherwise its userId.
            boolean mine = matched.getUserId() == SessionManager.getInstance().getCurrentUser().getId();
            FeedProfileActivity.start(requireContext(), mine ? matched.getOtherUserId() : matched.getUserId(), from);
        } else if (info instanceof Notification.ReceivedMessageInfo) {
            Notification.ReceivedMessageInfo received = (Notification.ReceivedMessageInfo) info;
            InboxConversationActivity.start(requireContext(), received.getUserId(), received.getInboxUserId(), received.getName(),
                    received.getPhotoUrl(), "", false, false, from);
        }
    }
}
