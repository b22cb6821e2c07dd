/*
 * One shared list of the dialogs that are open. add with dismissOthers dismisses every listed
 * dialog with state loss allowed and empties the list before adding the new one. remove drops a
 * single entry.
 */
package utils;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/** Keeps the dialogs that are open; one added with dismissOthers closes those before it. */
public class DialogManager {
    private static final DialogManager instance = new DialogManager();
    private final List<DialogFragment> dialogs = new ArrayList<>();

    public static DialogManager getInstance() {
        return instance;
    }

    public void add(DialogFragment dialog, boolean dismissOthers) {
        if (dismissOthers) {
            // The loop runs over a copy, so it still completes if a dismissal calls remove on this
            // list.
            for (DialogFragment open : new ArrayList<>(dialogs)) {
                open.dismissAllowingStateLoss();
            }
            dialogs.clear();
        }
        dialogs.add(dialog);
    }

    public void remove(DialogFragment dialog) {
        dialogs.remove(dialog);
    }
}
