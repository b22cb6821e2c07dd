/*
 * Shows a bottom sheet that offers to block or report one feed user. newInstance stores the user
 * as a serializable argument, and onCreate reads it back. createDialogView inflates the binding,
 * reads the current session user and wires the clicks. onResume then sets the icons and labels
 * from the flagged and blocked state each time the sheet becomes visible. Choices go to the
 * ProfileActionListener set by the caller. onStart hooks the enclosing BottomSheetBehavior so that
 * dragging the sheet to hidden dismisses the dialog.
 */
package app.feed.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;

import org.jetbrains.annotations.NotNull;

import binding.ProfileActionDialogBinding;
import dialogs.BaseDialogFragment;
import app.helpers.BlockHelper;
import app.helpers.TintUtils;
import session.SessionManager;
import app.util.DialogUtils;

public class ProfileActionDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Stays null when no arguments were set, and then updateButtons leaves every button as
     * inflated.
     */
    @Nullable
    private FeedUser profileUser;

    @Nullable
    private User currentUser;

    /**
     * Optional. Without it, the block and report options just dismiss the dialog.
     */
    private ProfileActionListener listener;

    private ProfileActionDialogBinding binding;

    /**
     * Dismisses once the sheet reaches the hidden state. State loss is allowed so the dismissal
     * still works after the host has saved its state.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull @NotNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onSlide(@NonNull @NotNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * A StateListDrawable uses the first state set that matches. Pressed and focused therefore
     * take the darker tint, and the empty set must come last as the fallback; placed first, it
     * would match every state. Returns null when detached, which clears the icon.
     */
    @Nullable
    private StateListDrawable createBlockIcon() {
        if (getContext() != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();

            Drawable pressedDrawable = TintUtils.getThemeTintedDrawable(getContext(),
                    R.drawable.tw_block_ico, R.color.tw_primaryColorDarker);

            Drawable defaultDrawable = TintUtils.getThemeTintedDrawable(getContext(),
                    R.drawable.tw_block_ico, R.color.tw_primaryColor);

            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
            stateListDrawable.addState(new int[]{}, defaultDrawable);

            return stateListDrawable;
        }

        return null;
    }

    /**
     * Follows the same state order as createBlockIcon, using the selected block artwork for users
     * who are already blocked.
     */
    @Nullable
    private StateListDrawable createBlockSelectedIcon() {
        if (getContext() != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();

            Drawable pressedDrawable = TintUtils.getThemeTintedDrawable(getContext(),
                    R.drawable.tw_block_selected_ico, R.color.tw_primaryColorDarker);

            Drawable defaultDrawable = TintUtils.getThemeTintedDrawable(getContext(),
                    R.drawable.tw_block_selected_ico, R.color.tw_primaryColor);

            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
            stateListDrawable.addState(new int[]{}, defaultDrawable);

            return stateListDrawable;
        }

        return null;
    }

    /**
     * Follows the same state order as createBlockIcon, using the report artwork.
     */
    @Nullable
    private StateListDrawable createReportIcon() {
        if (getContext() != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();

            Drawable pressedDrawable = TintUtils.getThemeTintedDrawable(getContext(),
                    R.drawable.tw_report_ico, R.color.tw_primaryColorDarker);

            Drawable defaultDrawable = TintUtils.getThemeTintedDrawable(getContext(),
                    R.drawable.tw_report_ico, R.color.tw_primaryColor);

            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
            stateListDrawable.addState(new int[]{}, defaultDrawable);

            return stateListDrawable;
        }

        return null;
    }

    /**
     * Follows the same state order as createBlockIcon, using the selected report artwork for users
     * this session has flagged.
     */
    @Nullable
    private StateListDrawable createReportSelectedIcon() {
        if (getContext() != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();

            Drawable pressedDrawable = TintUtils.getThemeTintedDrawable(getContext(),
                    R.drawable.tw_report_selected_ico, R.color.tw_primaryColorDarker);

            Drawable defaultDrawable = TintUtils.getThemeTintedDrawable(getContext(),
                    R.drawable.tw_report_selected_ico, R.color.tw_primaryColor);

            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
            stateListDrawable.addState(new int[]{}, defaultDrawable);

            return stateListDrawable;
        }

        return null;
    }

    @NonNull
    public static ProfileActionDialog newInstance(FeedUser profileUser) {
        ProfileActionDialog dialog = new ProfileActionDialog();

        Bundle args = new Bundle();
        // onCreate reads the user back under this same key, so both places must use the same
        // string.
        args.putSerializable("com.innovate.SingaporeSocial.KEY_FEED_USER", profileUser);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * The report icon shows as selected when the session has flagged the user. The block row
     * switches its title, optional description and icon between unblock and block, based on the
     * current user's id and the profile id. descriptionText is null-checked because the binding
     * can lack it.
     */
    private void updateButtons() {
        if (profileUser != null) {

            if (SessionManager.getInstance().isFlagged(profileUser)) {
                binding.reportIcon.setImageDrawable(createReportSelectedIcon());
            } else {
                binding.reportIcon.setImageDrawable(createReportIcon());
            }

            if (BlockHelper.isBlocked(currentUser.getId(), profileUser.getId())) {
                binding.titleText.setText(R.string.tw_unblock);

                if (binding.descriptionText != null)
                    binding.descriptionText.setText(R.string.tw_unblock_description);

                binding.blockIcon.setImageDrawable(createBlockSelectedIcon());
            } else {
                binding.titleText.setText(R.string.tw_block);

                if (binding.descriptionText != null)
                    binding.descriptionText.setText(R.string.tw_block_description);

                binding.blockIcon.setImageDrawable(createBlockIcon());
            }
        }
    }

    @Nullable
    @Override
    public View createDialogView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        binding = new ProfileActionDialogBinding(inflater,
                R.layout.fragment_upgrade_profile_action_dialog, null);

        // Read once when the view is created. Later session changes are not picked up until the
        // view is rebuilt.
        currentUser = SessionManager.getInstance().getCurrentUser();

        // The cancel button is optional in the binding, so it is wired only when present.
        if (binding.cancelButton != null)
            binding.cancelButton.setOnClickListener(this);

        binding.blockOption.setOnClickListener(this);
        binding.reportOption.setOnClickListener(this);

        return binding.root;
    }

    @Override
    public void onClick(View v) {
        // Block requires the dialog to be attached. A user the session has already flagged gets a
        // message instead, and the dialog stays open. Report always forwards to the listener and
        // then dismisses.
        if (v == binding.blockOption) {
            if (!isAdded()) return;

            if (!SessionManager.getInstance().isFlagged(profileUser)) {
                if (listener != null) listener.onBlock();
                dismissAllowingStateLoss();
            } else {
                DialogUtils.showMessage(getActivity(), getString(R.string.tw_already_flagged_user),
                        null);
            }
        } else if (v == binding.reportOption) {
            if (listener != null) listener.onReport();
            dismissAllowingStateLoss();
        } else if (v == binding.cancelButton) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            profileUser = (FeedUser) args.getSerializable("com.innovate.SingaporeSocial.KEY_FEED_USER");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the flagged and blocked state on every resume, so changes made while the dialog
        // was hidden are shown.
        updateButtons();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The view's parent is the sheet container, and its CoordinatorLayout params carry the
        // behavior. If the params are not coordinator params, or the behavior is not a
        // BottomSheetBehavior, no callback is attached.
        View view = getView();
        if (view != null) {
            ViewParent parent = view.getParent();

            ViewGroup.LayoutParams layoutParams = ((View) parent).getLayoutParams();

            if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) layoutParams;
                CoordinatorLayout.Behavior behavior = params.getBehavior();

                if (behavior instanceof BottomSheetBehavior) {
                    BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;

                    bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
                }
            }
        }
    }

    /**
     * Must be set before the user taps an option, or the choice only dismisses the dialog.
     */
    public void setListener(ProfileActionListener listener) {
        this.listener = listener;
    }

    public interface ProfileActionListener {
        void onBlock();

        void onReport();
    }
}
