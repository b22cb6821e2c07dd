/*
 * Asks the user about a power account filter. The filter button opens PowerAccountActivity with
 * source "filter" and then dismisses, while the close and cancel buttons only dismiss. The
 * fragment is the click listener for all three buttons and tells them apart by reference identity
 * against the binding.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import bindings.PowerFilterDialogBinding
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.poweraccount.PowerAccountActivity

class PowerFilterDialogFragment : BaseDialogFragment(), View.OnClickListener {

    lateinit var binding: PowerFilterDialogBinding

    companion object {
        @JvmStatic
        fun newInstance(): PowerFilterDialogFragment {
            return PowerFilterDialogFragment()
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PowerFilterDialogBinding.inflate(inflater, container, false)
        binding.closeButton.setOnClickListener(this)
        binding.filterButton.setOnClickListener(this)
        binding.cancelButton.setOnClickListener(this)
        return binding.root
    }

    override fun onClick(v: View) {
        if (v === binding.closeButton) {
            dismiss()
        } else if (v === binding.filterButton) {
            // The activity is started only while the fragment is attached, but dismiss runs in
            // either case.
            if (activity != null && isAdded) {
                startActivity(PowerAccountActivity.createIntent(activity, "filter"))
            }
            dismiss()
        } else if (v === binding.cancelButton) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = Dialog(requireActivity(), R.style.MediumDialogFragmentStyle)
        // Back presses and outside touches cannot close this dialog, so the user has to choose one
        // of the three buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
