package util;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import selection.SelectionActionMode;

/** Makes the selection bar of a screen; none outside an AppCompatActivity. */
public class ActionModeUtils {

    public static SelectionActionMode startActionMode(Activity activity, View anchor, View.OnClickListener onDone) {
        return activity instanceof AppCompatActivity ? new SelectionActionMode((AppCompatActivity) activity, anchor, onDone) : null;
    }
}
