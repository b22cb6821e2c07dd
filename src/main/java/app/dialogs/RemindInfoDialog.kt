/*
 * Shows a reminder whose title names a he or she string, picked from the gender argument, plus the
 * remind-credit count from the current user's spend-credit rules. The checkbox writes its state to
 * AppConfig on every change. A tap on its label toggles the box, which fires that same write. OK
 * passes the button to the optional listener and dismisses. All clicks go through one debounced
 * listener.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.util.DebouncedClickListener
import com.innovate.SingaporeSocial.R
import app.core.AppConfig
import session.SessionManager
import kc.RemindInfoDialogBinding
import java.util.Locale

/**
 * The suppression keeps the explicit null-check-then-assign style used in genderLazy instead of an
 * elvis expression.
 */
@Suppress("FoldInitializerAndIfToElvis")
class RemindInfoDialog : BaseDialogFragment() {
    companion object Factory {
        @JvmStatic
        fun newInstance(gender: String): RemindInfoDialog {
            val dialog = RemindInfoDialog()
            val args = Bundle()
            // The gender is kept in the fragment arguments under "gender", so it survives
            // recreation, unlike listener.
            args.putString("gender", gender)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Read on first use; if arguments or the key are missing, this falls back to "male".
     */
    private val genderLazy = lazy {
        var gender = arguments?.getString("gender")
        if (gender == null) {
            gender = "male"
        }
        gender
    }

    private val gender: String by genderLazy

    /**
     * On OK this receives the OK button as its view.
     */
    var listener : View.OnClickListener? = null

    private lateinit var binding: RemindInfoDialogBinding

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_remind_info, container, false)
        binding.okButton.setOnClickListener(clickListener)
        binding.checkBoxLabel.setOnClickListener(clickListener)
        // This fires both for direct taps and for toggleCheckBox, and it saves only while an
        // activity is attached.
        binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
            activity?.let { act ->
                AppConfig.getInstance().setRemindInfoChecked(act, isChecked)
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rules = SessionManager.getInstance().getCurrentUser()?.getChannelSettings()?.getSpendCreditRules()
        // Without a user, channel settings or rules, the title keeps whatever the layout sets.
        if (rules == null) return

        // The match ignores case, so "MALE" picks the he string, and any other value, such as
        // "female", picks the she string.
        val genderString = if ("male".equals(gender, ignoreCase = true))
            getString(R.string.tw_say_hi_confirm_dialog_he)
        else
            getString(R.string.tw_say_hi_confirm_dialog_she)

        // Locale.US fixes number formatting, and the resource must accept the gender string
        // followed by the credit count.
        val title = String.format(Locale.US, getString(R.string.tw_remind_dialog_title), genderString, rules.getRemindCredits())

        binding.titleText.text = title
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireActivity throws if the fragment is not attached.
        return Dialog(requireActivity(), R.style.MediumDialogFragmentStyle)
    }

    private fun toggleCheckBox() {
        binding.checkBox.isChecked = !binding.checkBox.isChecked
    }

    /**
     * Property initializers run at construction, so this listener already exists when
     * createContentView attaches it; it is created with the argument 300.
     */
    private val clickListener = object : DebouncedClickListener(300) {
        override fun onDebouncedClick(view: View?) {
            if (view == binding.okButton) {
                listener?.onClick(view)
                // Dismissing this way avoids an exception when the click lands after the state is
                // saved.
                dismissAllowingStateLoss()
            } else if (view == binding.checkBoxLabel) {
                toggleCheckBox()
            }
        }
    }
}
