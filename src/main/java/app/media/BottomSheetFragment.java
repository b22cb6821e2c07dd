/*
 * Shows a two-button confirmation bottom sheet and reports the choice to an optional
 * ActionListener. createContentView inflates the layout and sends both button clicks to onClick,
 * which notifies the listener and dismisses the sheet. onStart attaches a BottomSheetBehavior
 * callback through the sheet's parent, so dragging the sheet to hidden also dismisses the
 * fragment.
 */
package app.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.databinding.ConfirmSheetBinding;

import app.dialogs.BaseBottomSheetDialog;

public class BottomSheetFragment extends BaseBottomSheetDialog implements View.OnClickListener {
  private ConfirmSheetBinding binding;

  private ActionListener listener;

  /**
   * Once the sheet reaches STATE_HIDDEN, for example after a drag down, the fragment is dismissed;
   * dismissAllowingStateLoss does not throw if the state has already been saved.
   */
  private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
    @Override
    public void onStateChanged(View view, int newState) {
      if (newState == BottomSheetBehavior.STATE_HIDDEN) {
        BottomSheetFragment.this.dismissAllowingStateLoss();
      }
    }

    @Override
    public void onSlide(View view, float slideOffset) {
    }

  };

  public interface ActionListener {

    void onConfirm();

    void onCancel();
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = ConfirmSheetBinding.inflate(inflater, container, false);
    binding.confirmButton.setOnClickListener(this);
    binding.cancelButton.setOnClickListener(this);
    return binding.getRoot();
  }

  @Override
  public void onClick(View view) {
    // Both buttons dismiss after notifying, whether or not a listener is set; clicks from any
    // other view are ignored.
    if (view == binding.confirmButton) {
      if (listener != null) {
        listener.onConfirm();
      }
      dismissAllowingStateLoss();
    } else if (view == binding.cancelButton) {
      if (listener != null) {
        listener.onCancel();
      }
      dismissAllowingStateLoss();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    View view = getView();
    if (view != null) {
      ViewParent parent = view.getParent();
      // The content view's parent carries the CoordinatorLayout params that hold the
      // BottomSheetBehavior; with any other params no callback is attached.
      Object params = ((View) parent).getLayoutParams();
      if (params instanceof CoordinatorLayout.LayoutParams) {
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
          ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomSheetCallback);
        }
      }
    }
  }

  public void setActionListener(ActionListener listener) {
    this.listener = listener;
  }

  /**
   * Alias of setActionListener; the last listener set replaces any earlier one.
   */
  public void setListener(ActionListener listener) {
    setActionListener(listener);
  }
}
