/*
 * Builds one ViewPager2 page per media item of a single feed user. ViewPager2 calls createFragment
 * for a position and getItemCount for the page count, and both read the same list. Each page is a
 * new preview fragment that gets the item in its arguments and the shared feed user through a
 * setter.
 */
package app.adapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.UserVideo;

import java.util.List;

import app.media.MediaPreviewFragment2;

/** One page per photo or video of a feed user. */
public class MediaPagerAdapter extends FragmentStateAdapter {
    private final FeedUser feedUser;
    private final List<UserMedia> mediaList;

    public MediaPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, FeedUser feedUser, List<UserMedia> mediaList) {
        super(fragmentManager, lifecycle);
        this.feedUser = feedUser;
        this.mediaList = mediaList;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        UserMedia media = mediaList.get(position);
        Bundle args = new Bundle();
        // A UserVideo goes under the video key and any other media under the photo key, so the key
        // alone tells which kind was passed.
        args.putSerializable(media instanceof UserVideo ? "EXTRA_VIDEO_DATA" : "EXTRA_PHOTO_DATA", media);
        MediaPreviewFragment2 fragment = new MediaPreviewFragment2();
        fragment.setArguments(args);
        // The feed user is handed over by setter, outside the arguments bundle.
        fragment.setFeedUser(feedUser);
        return fragment;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty pager instead of failing.
        return mediaList == null ? 0 : mediaList.size();
    }
}
