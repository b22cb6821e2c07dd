/*
 * Holds the views of the my_profile_medias layout: a RecyclerView of the user's media and
 * guidelines, add and delete buttons. Each is found once by id in the constructor, and a missing
 * id leaves its field null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.innovate.SingaporeSocial.R;

public class MyProfileMediasBinding extends ViewDataBinding {
    /**
     * The list needs an adapter and a layout manager from the caller; the binding only finds the
     * view.
     */
    public final RecyclerView mediaRecyclerView;
    public final Button guidelinesButton;
    public final Button addButton;
    public final Button deleteButton;

    public MyProfileMediasBinding(View root) {
        super(root);
        mediaRecyclerView = root.findViewById(R.id.mediaRecyclerView);
        guidelinesButton = root.findViewById(R.id.guidelinesButton);
        addButton = root.findViewById(R.id.addButton);
        deleteButton = root.findViewById(R.id.deleteButton);
    }

    public static MyProfileMediasBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates my_profile_medias through DataBindingUtil; attachToParent decides whether the
        // view joins parent.
        return DataBindingUtil.inflate(inflater, R.layout.my_profile_medias, parent, attachToParent);
    }
}
