/*
 * Shows a status line and a single action button. The status, the button text and a dim flag
 * travel as arguments, are copied into fields in onCreate, and are applied in createContentView.
 * The window background is made transparent, and with the dim flag the layout background is set to
 * the translucent black color. The button goes through a debounced listener that calls the
 * caller's listener and then dismisses. Outside taps do not cancel it.
 */
package app.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.innovate.SingaporeSocial.R;

import databinding.DialogStatusBinding;

import app.util.DebouncedClickListener;

import org.jetbrains.annotations.Nullable;

public class StatusDialog extends BaseDialogFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String STATUS = "STATUS";
    private static final String BUTTON_TEXT = "BUTTON_TEXT";
    private static final String BACKGROUND_DIM_ENABLE = "BACKGROUND_DIM_ENABLE";

    private DialogStatusBinding binding;
    private String status;
    private String buttonText;
    private View.OnClickListener buttonListener;
    private boolean dimEnabled;

    public static StatusDialog newInstance(String status, String buttonText,
                                           boolean dimEnabledFlag) {
        final StatusDialog dialog = new StatusDialog();
        Bundle arguments = new Bundle();
        arguments.putString(StatusDialog.STATUS, status);
        arguments.putString(StatusDialog.BUTTON_TEXT, buttonText);
        arguments.putBoolean(StatusDialog.BACKGROUND_DIM_ENABLE, dimEnabledFlag);
        dialog.setArguments(arguments);
        return dialog;
    }

    public static StatusDialog newInstance(String status, String buttonText) {
        // Leaves dimming off.
        return newInstance(status, buttonText, false);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogStatusBinding.inflate(inflater, container, false);

        // Without a context the window and background styling is skipped, but the texts and the
        // button are still set.
        if (getContext() != null) {
            // The outside-tap and transparent-background settings apply only if the dialog already
            // exists when the content view is built.
            if (getDialog() != null) {
                getDialog().setCanceledOnTouchOutside(false);
                if (getDialog().getWindow() != null) {
                    getDialog().getWindow().setBackgroundDrawable(
                            new ColorDrawable(ContextCompat
                                    .getColor(getContext(), R.color.tw_transparent)));
                }
            }

            // dimEnabled is already filled here, because onCreate runs before the view is created.
            if (dimEnabled) {
                binding.layoutBackground.setBackgroundColor(ContextCompat
                        .getColor(getContext(), R.color.tw_70_percent_black_color));
            }
        }

        binding.tvStatus.setText(status);
        binding.btnAction.setText(buttonText);
        // Clicks go through the debounced wrapper rather than directly to the caller's listener.
        binding.btnAction.setOnClickListener(throttledClickListener);
        return binding.getRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses AppTheme with no title instead of a dialog style.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
        if (getArguments() != null) {
            status = getArguments().getString(STATUS);
            buttonText = getArguments().getString(BUTTON_TEXT);
            dimEnabled = getArguments().getBoolean(BACKGROUND_DIM_ENABLE);
        }
    }

    /**
     * The field is built with the instance, before the binding exists. It reads binding only when
     * a click arrives, by which time the view has been created.
     */
    private final View.OnClickListener throttledClickListener = new DebouncedClickListener(300) {
        @Override
        public void onDebouncedClick(@Nullable View view) {
            if (view == binding.btnAction) {
                if (buttonListener != null) {
                    buttonListener.onClick(view);
                }
                // Dismisses after every click on the action button, whether or not a listener is
                // set.
                dismiss();
            }
        }
    };

    /**
     * Kept only in a field, not the arguments, so it must be set on the instance being shown.
     */
    public void setOnButtonClickListener(View.OnClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }
}
