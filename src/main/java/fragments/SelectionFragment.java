/*
 * Shows the options from its arguments as a single-choice ListView and checks rows from the
 * boolean array passed alongside them. The list is built in code in onCreateView, and getSelection
 * later reads one flag per row back from that same view.
 */
package fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/** One choice out of a list; the host reads it with getSelection when leaving. */
public class SelectionFragment extends Fragment {
    /**
     * Set only in onCreateView, so getSelection can only be called after the view has been
     * created.
     */
    private ListView list;

    public static SelectionFragment newInstance(ArrayList<String> options, boolean[] selection) {
        SelectionFragment fragment = new SelectionFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("options", options);
        args.putBooleanArray("selection", selection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        list.setBackgroundColor(Color.WHITE);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice,
                requireArguments().getStringArrayList("options")));
        boolean[] selection = requireArguments().getBooleanArray("selection");
        // Each flag is applied by position. In single-choice mode, checking a row clears the
        // previous check, so the last true flag wins; for example, {true, false, true} leaves only
        // row 2 checked.
        for (int i = 0; i < selection.length; i++) list.setItemChecked(i, selection[i]);
        return list;
    }

    /** One flag per option, true for the checked one. */
    public boolean[] getSelection() {
        boolean[] selection = new boolean[list.getCount()];
        // The length comes from the list's row count, not from the array passed in, so the result
        // has exactly one flag per option.
        for (int i = 0; i < selection.length; i++) selection[i] = list.isItemChecked(i);
        return selection;
    }
}
