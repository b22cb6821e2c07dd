/*
 * Shows a medium-style dialog from the discount expired layout. Its only wired control, the close
 * button, dismisses it through a listener debounced to 300 ms.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import bindings.DiscountExpiredDialogBinding
import com.innovate.SingaporeSocial.R
import app.util.DebouncedClickListener

class DiscountExpiredDialogFragment : BaseDialogFragment() {

    private lateinit var binding: DiscountExpiredDialogBinding

    private val dismissListener = object : DebouncedClickListener(300) {
        override fun onDebouncedClick(view: View?) {
            // The click is checked against the bound close button, so clicks from any other view
            // this listener is attached to are ignored.
            if (view == binding.closeButton) {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires an attached activity, because the !! throws if the dialog is created without
        // one.
        return Dialog(activity!!, R.style.MediumDialogFragmentStyle)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_random_offer_discount_expired, container, false)
        binding.closeButton.setOnClickListener(dismissListener)
        return binding.root
    }
}
