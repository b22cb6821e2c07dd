/*
 * In NORMAL mode the grid shows one cell per media item plus a trailing add cell. In SELECT mode
 * the add cell is dropped and taps on media toggle a position in a sorted set. The holder reads
 * mode, selection and the item count from the adapter at tap time, and positions, not items, reach
 * the listener. setItems and setMode both clear the selection, because stored positions would
 * otherwise point at other cells.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The own-media grid: one square cell per photo or video, then an add cell. In NORMAL mode each
 * cell has a delete button; in SELECT mode a tap toggles the cell's check mark.
 */
public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.CellHolder> {

    public enum SelectionMode { NORMAL, SELECT }

    public interface MediaGridListener {
        void onItemLongClick(int position);

        void onItemClick(int position);

        void onDeleteClick(int position);

        void onAddClick(int position);
    }

    private final MediaGridListener listener;
    /**
     * Positions, kept sorted, so getSelectedPositions returns them in ascending order.
     */
    private final TreeSet<Integer> selected = new TreeSet<>();
    private List<UserMedia> items;
    private SelectionMode mode = SelectionMode.NORMAL;

    public MediaGridAdapter(List<UserMedia> items, MediaGridListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<UserMedia> items) {
        this.items = items;
        selected.clear();
        notifyDataSetChanged();
    }

    public SelectionMode getMode() {
        return mode;
    }

    public void setMode(SelectionMode mode) {
        this.mode = mode;
        selected.clear();
        notifyDataSetChanged();
    }

    public ArrayList<Integer> getSelectedPositions() {
        // A copy, so the caller cannot change the selection through it.
        return new ArrayList<>(selected);
    }

    public void setSelected(int position, boolean isSelected) {
        if (isSelected) {
            selected.add(position);
        } else {
            selected.remove(position);
        }
        // Only this one cell is rebound, which shows or hides its check mark.
        notifyItemChanged(position);
    }

    private int mediaCount() {
        // A null list counts as empty, which leaves just the add cell in NORMAL mode.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemCount() {
        // For example, 5 items give 6 cells in NORMAL mode (positions 0 to 4 are media, 5 is add)
        // and 5 cells in SELECT mode.
        return mediaCount() + (mode == SelectionMode.NORMAL ? 1 : 0);
    }

    @NonNull
    @Override
    public CellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Cells are a third of the parent's width tall, measured when the holder is created.
        return new CellHolder(new FrameLayout(parent.getContext()), parent.getWidth() / 3);
    }

    @Override
    public void onBindViewHolder(@NonNull CellHolder holder, int position) {
        // Any position at or past the media count is the add cell; SELECT mode has no such
        // position.
        boolean isAdd = position >= mediaCount();
        holder.delete.setVisibility(!isAdd && mode == SelectionMode.NORMAL ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(mode == SelectionMode.SELECT && selected.contains(position) ? View.VISIBLE : View.GONE);
        if (isAdd) {
            holder.image.setImageResource(android.R.drawable.ic_input_add);
            return;
        }
        UserMedia media = items.get(position);
        // A local file wins when a path is set. Otherwise a video gives its thumbnail URL, and
        // anything else is cast to UserPhoto.
        Object source = !TextUtils.isEmpty(media.getLocalPath()) ? new File(media.getLocalPath())
                : media instanceof UserVideo ? UserVideo.getThumbnailUrl((UserVideo) media) : UserPhoto.getPhotoUrl((UserPhoto) media);
        Glide.with(holder.image).load(source).centerCrop().into(holder.image);
    }

    class CellHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView delete;
        final ImageView check;

        CellHolder(FrameLayout cell, int size) {
            super(cell);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            image = new ImageView(cell.getContext());
            delete = new ImageView(cell.getContext());
            check = new ImageView(cell.getContext());
            delete.setImageResource(android.R.drawable.ic_delete);
            check.setImageResource(android.R.drawable.checkbox_on_background);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            cell.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            cell.setOnClickListener(v -> onClick());
            cell.setOnLongClickListener(v -> {
                // Long presses on the add cell are consumed without reaching the listener.
                if (getAdapterPosition() < mediaCount()) {
                    listener.onItemLongClick(getAdapterPosition());
                }
                return true;
            });
            delete.setOnClickListener(v -> listener.onDeleteClick(getAdapterPosition()));
        }

        private void onClick() {
            int position = getAdapterPosition();
            if (position >= mediaCount()) {
                listener.onAddClick(position);
                return;
            }
            // remove returns false when the position was not selected, so the pair toggles it: a
            // selected position is removed, an unselected one is added.
            if (mode == SelectionMode.SELECT && !selected.remove(position)) {
                selected.add(position);
            }
            listener.onItemClick(position);
        }
    }
}
