package sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.innovate.SingaporeSocial.R;

/** Bottom sheet asking the user to add a photo before meeting people; its button runs the given action and closes it. */
public class PromptSheetFragment extends BottomSheetDialogFragment {
    private View.OnClickListener onAction;

    public void setOnActionClickListener(View.OnClickListener listener) {
        onAction = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_prompt, container, false);
        view.findViewById(R.id.btnAction).setOnClickListener(v -> {
            if (onAction != null) onAction.onClick(v);
            dismissAllowingStateLoss();
        });
        return view;
    }
}
