/*
 * Holds the views of a place search screen: toolbar, search input with a clear button, result
 * list, progress bar and empty state.
 */
package bindings;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.innovate.SingaporeSocial.R;

public class FragmentPlaceSearchBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final EditText searchInput;
    public final ImageView clearButton;
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;
    public final LinearLayout emptyView;
    public final TextView emptyText;

    public FragmentPlaceSearchBinding(View root) {
        // Each field below is looked up by id in the already inflated root. A missing id leaves
        // that field null.
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        searchInput = root.findViewById(R.id.searchInput);
        clearButton = root.findViewById(R.id.clearButton);
        recyclerView = root.findViewById(R.id.recyclerView);
        progressBar = root.findViewById(R.id.progressBar);
        emptyView = root.findViewById(R.id.emptyView);
        emptyText = root.findViewById(R.id.emptyText);
    }
}
