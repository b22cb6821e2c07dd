/*
 * Shows a cancelable dialog with a close button and a confirm button. Confirm calls the optional
 * listener and then dismisses, while close only dismisses. The binding is inflated in
 * createContentView and the buttons get their listener in onViewCreated. The shared click listener
 * tells the two buttons apart by comparing the clicked view with the binding's views.
 */
package app.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.ClickListener
import com.innovate.SingaporeSocial.R
import com.mingle.twine.TwineApplication
import kc.ConfirmDialogBinding

class ConfirmDialog : BaseDialogFragment() {

    interface ConfirmListener {
        fun onConfirm()
    }

    companion object Factory {
        @JvmStatic
        fun newInstance(): ConfirmDialog {
            val dialog = ConfirmDialog()
            // Because the dialog is cancelable, back or an outside touch can dismiss it without
            // calling the listener.
            dialog.isCancelable = true
            return dialog
        }
    }

    private lateinit var binding: ConfirmDialogBinding

    /**
     * This is a plain field, not stored in arguments, so a framework-recreated instance has a null
     * listener and confirm then only dismisses.
     */
    var listener: ConfirmListener? = null

    private val clickListener = object : ClickListener() {
        override fun onViewClick(view: View?) {
            if (view == binding.closeButton) {
                dismiss()
            } else if (view == binding.confirmButton) {
                // The listener runs before dismiss, while the fragment is still attached.
                listener?.onConfirm()
                dismiss()
            }
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ConfirmDialogBinding.inflate(inflater, container, false)
        // The window is made transparent so only the inflated layout's own background shows; if no
        // dialog exists yet, this step is skipped.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no activity, the dialog is built on the application instance without the custom
        // style.
        return activity?.let { Dialog(it, R.style.MediumDialogFragmentStyle) } ?: Dialog(TwineApplication.getInstance())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.confirmButton.setOnClickListener(clickListener)

        binding.closeButton.setOnClickListener(clickListener)
    }
}
