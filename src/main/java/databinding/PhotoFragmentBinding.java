/*
 * Binds the photo picker layout: a draggable container with its handle and collapse button, a
 * toggle showing the album name and icon, a touch-dispatching media grid, and the frames for the
 * album list. The constructor resolves every view by id once, and the static inflate builds the
 * layout through DataBindingUtil instead.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.gallery.ui.DispatchTouchRecyclerView;
import com.mingle.twine.gallery.ui.widget.DragablePhotoLayout;

public class PhotoFragmentBinding extends ViewDataBinding {
    public final DragablePhotoLayout dragLayout;
    public final View dragHandle;
    public final ImageView collapseButton;
    public final LinearLayout albumToggle;
    public final TextView albumName;
    public final ImageView toggleIcon;
    public final DispatchTouchRecyclerView mediaGrid;
    public final FrameLayout albumPanel;
    public final FrameLayout containerAlbum;

    /**
     * Views are resolved once here; a missing id leaves its field null instead of throwing, so a
     * layout change shows up only when the field is used.
     */
    public PhotoFragmentBinding(View root) {
        super(root);
        dragLayout = root.findViewById(R.id.dragLayout);
        dragHandle = root.findViewById(R.id.dragHandle);
        collapseButton = root.findViewById(R.id.collapseButton);
        albumToggle = root.findViewById(R.id.albumToggle);
        albumName = root.findViewById(R.id.albumName);
        toggleIcon = root.findViewById(R.id.toggleIcon);
        mediaGrid = root.findViewById(R.id.mediaGrid);
        albumPanel = root.findViewById(R.id.albumPanel);
        // This id is snake case while the field is camel case, so renaming either one alone breaks
        // the lookup silently.
        containerAlbum = root.findViewById(R.id.container_album);
    }

    /**
     * Inflates photo_fragment; when attachToParent is true the root is added to parent, otherwise
     * parent only supplies layout parameters.
     */
    public static PhotoFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.photo_fragment, parent, attachToParent);
    }
}
