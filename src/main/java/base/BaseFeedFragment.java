package base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.models.FeedUser;

import app.home.BaseAdFragment;
import app.util.DialogUtils;

/**
 * Base of the grids of feed users (online, people I liked, who viewed me, fans). A subclass builds
 * recyclerView and layoutManager in createContentView and its adapter by the end of onViewCreated;
 * the adapter is then attached here. The adapter reports taps through onFeedUserClick and
 * onFeedUserSelected.
 */
public abstract class BaseFeedFragment extends BaseAdFragment {
    protected RecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected int spanCount = 2;

    protected abstract RecyclerView.Adapter getListAdapter();

    protected abstract String getTrackingName();

    public int getSpanCount() {
        return spanCount;
    }

    public void onFeedUserClick(FeedUser user, RecyclerView.ViewHolder holder) {
    }

    public void onFeedUserSelected(FeedUser user) {
    }

    /** Reloads the list; the grids that can reload override it. */
    public void refreshFeed() {
    }

    /** The user came back to this screen from one it opened. */
    public void onReenter() {
        refreshFeed();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(getListAdapter());
        }
    }

    public void showLoading() {
        showProgressDialog(false);
    }

    public void hideLoading() {
        hideProgressDialog();
    }

    public void showSearchBar() {
        setSearchBarVisible(View.VISIBLE);
    }

    public void hideSearchBar() {
        setSearchBarVisible(View.GONE);
    }

    private void setSearchBarVisible(int visibility) {
        View searchBar = getView() != null ? getView().findViewById(R.id.searchBar) : null;
        if (searchBar != null) searchBar.setVisibility(visibility);
    }

    protected void onRefreshFailed(boolean firstPage, String errorText) {
        if (!TextUtils.isEmpty(errorText)) DialogUtils.showMessage(getContext(), errorText, null);
    }

    protected void onLoadMoreFailed(boolean firstPage, String errorText) {
        onRefreshFailed(firstPage, errorText);
    }
}
