package app.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to within a few items of its end. Pages count
 * from 1; reset starts again after a list is replaced.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int THRESHOLD = 4;
    private final LinearLayoutManager layoutManager;
    private int page = 1;
    private int lastCount;
    private boolean loading;
    private boolean loadMoreEnabled = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    public void reset() {
        page = 1;
        lastCount = 0;
        loading = false;
        loadMoreEnabled = true;
    }

    /** Off stops asking for pages until reset. */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int count = layoutManager.getItemCount();
        if (loading && count > lastCount) loading = false;
        lastCount = count;
        if (loadMoreEnabled && !loading && dy > 0 && layoutManager.findLastVisibleItemPosition() + THRESHOLD >= count) {
            loading = true;
            onLoadMore(++page, count);
        }
    }
}
