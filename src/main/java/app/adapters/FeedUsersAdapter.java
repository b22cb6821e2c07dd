package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.models.FeedUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import base.BaseFeedFragment;

/**
 * The grid of a feed's users, with a loading footer across the row while more can load. Taps go to
 * the fragment: onFeedUserClick, or onFeedUserSelected for a cell that is locked (a fan not yet
 * unlocked while the user has no power account).
 */
public class FeedUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_USER = 0, TYPE_FOOTER = 1;
    private final List<FeedUser> users = new ArrayList<>();
    private final Set<Integer> unlockedIds = new HashSet<>();
    private final BaseFeedFragment fragment;
    private boolean loadMoreEnabled, footerShown, autoPlaying, locked;

    /** feedType and feedName name the feed for its native ads, which the ad SDK stand-in never loads. */
    public FeedUsersAdapter(int feedType, String feedName, BaseFeedFragment fragment) {
        this.fragment = fragment;
    }

    public void submitItems(List<FeedUser> items) {
        users.clear();
        if (items != null) users.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List<FeedUser> items) {
        int start = users.size();
        users.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void clear() {
        users.clear();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void showFooter() {
        setFooterShown(true);
    }

    public void hideFooter() {
        setFooterShown(false);
    }

    private void setFooterShown(boolean shown) {
        if (!loadMoreEnabled || footerShown == shown) return;
        footerShown = shown;
        if (shown) notifyItemInserted(users.size());
        else notifyItemRemoved(users.size());
    }

    /** The footer spans the whole row, a user one column. */
    public int getSpanSize(int position) {
        return getItemViewType(position) == TYPE_FOOTER ? fragment.getSpanCount() : 1;
    }

    public boolean isAutoPlaying() {
        return autoPlaying;
    }

    public void startAutoPlay() {
        autoPlaying = true;
    }

    public void stopAutoPlay() {
        autoPlaying = false;
    }

    /** Fans not yet unlocked are locked while the power account gates the user's fans (MyFansFragment's powerChecking). */
    public void setUnlockState(boolean isPowerAccount, boolean hasPendingFans) {
        locked = isPowerAccount;
    }

    public void unlockItem(int fanId) {
        unlockedIds.add(fanId);
        for (int i = 0; i < users.size(); i++) if (users.get(i).getId() == fanId) notifyItemChanged(i);
    }

    @Override
    public int getItemCount() {
        return users.size() + (footerShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < users.size() ? TYPE_USER : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_USER ? R.layout.item_feed_user : R.layout.item_feed_footer;
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position >= users.size()) return;
        FeedUser user = users.get(position);
        boolean cellLocked = locked && !user.isUnlocked() && !unlockedIds.contains(user.getId());
        ImageView photo = holder.itemView.findViewById(R.id.ivPhoto);
        Glide.with(photo).load(user.getAvatarUrl()).placeholder(R.drawable.profile_place_holder).centerCrop().into(photo);
        photo.setAlpha(cellLocked ? 0.2f : 1f);
        ((TextView) holder.itemView.findViewById(R.id.tvNameAge))
                .setText(cellLocked ? "?" : String.format(Locale.US, "%s, %d", user.getName(), user.getAge()));
        holder.itemView.findViewById(R.id.online_view).setVisibility("online".equals(user.getOnlineStatus()) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (cellLocked) fragment.onFeedUserSelected(user);
            else fragment.onFeedUserClick(user, holder);
        });
    }
}
