/*
 * Shows a dialog with a single close button that dismisses the dialog and then notifies an
 * optional OnConfirmListener. Without an attached activity the dialog is built on the application
 * context without the medium style.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import bindings.ConfirmDialogBinding2
import com.innovate.SingaporeSocial.R
import com.mingle.twine.TwineApplication

class ConfirmDialogFragment : BaseDialogFragment() {

    private lateinit var binding: ConfirmDialogBinding2

    /**
     * This is set only through setListener and is a plain field, so a recreated fragment starts
     * with it null until it is set again.
     */
    private var listener: OnConfirmListener? = null

    fun setListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return when (val activity = activity) {
            null -> {
                Dialog(TwineApplication.getInstance())
            }
            else -> {
                Dialog(activity, R.style.MediumDialogFragmentStyle)
            }
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ConfirmDialogBinding2.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.closeButton.setOnClickListener { onCloseClick(it) }
    }

    private fun onCloseClick(view: View) {
        // Dismissing with state loss allowed lets the close go through even after the host has
        // saved its state, and the listener runs afterwards.
        dismissAllowingStateLoss()
        listener?.onConfirm()
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
