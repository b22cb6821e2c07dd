/*
 * Holds the ListView and save Button of the language setting layout, found by id at construction;
 * unlike the sibling activity bindings, it has no toolbar field.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class ActivityLanguageSettingBinding extends ViewDataBinding {
    public final ListView listView;
    public final Button saveButton;

    public ActivityLanguageSettingBinding(View root) {
        super(root);
        listView = root.findViewById(R.id.listView);
        saveButton = root.findViewById(R.id.saveButton);
    }
}
