/*
 * Bottom sheet base class whose onCreateView hands straight to the abstract createContentView.
 * Each subclass must therefore return its own view.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** Base of the app's bottom sheets: the sheet's content view comes from createContentView. */
public abstract class BaseBottomSheetDialog extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflater, container and saved state are passed through unchanged.
        return createContentView(inflater, container, savedInstanceState);
    }

    /**
     * A subclass may return null, and then the sheet has no content view.
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
