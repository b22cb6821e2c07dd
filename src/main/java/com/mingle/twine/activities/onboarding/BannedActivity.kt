/*
 * Screen for a banned account. It shows the code of conduct as an underlined, bold, tappable link,
 * and when the view model allows it, offers account deletion from the toolbar. A toolbar click
 * opens DeleteAccountDialog, and its confirm action calls deleteAccount on the view model. The
 * view model reports progress through getDeleteResult and the outcome through getErrorEvent. A
 * null error counts as success, which shows a toast and logs the user out.
 */
package com.mingle.twine.activities.onboarding

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.BaseActivity
import com.mingle.twine.activities.settings.CodeOfConductActivity
import app.viewmodel.BannedViewModel
import kc.BannedBinding
import app.dialogs.DeleteAccountDialog
import app.util.DebouncedClickListener
import app.util.ViewUtils
import spans.CustomTypefaceSpan

class BannedActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun launch(context: Context) {
            context.startActivity(Intent(context, BannedActivity::class.java))
        }
    }

    private lateinit var viewModel: BannedViewModel

    private lateinit var binding: BannedBinding

    /**
     * Attached only when shouldShowCodeButton is true. The check against binding.toolbar ignores
     * clicks from any other view.
     */
    private val deleteAccountClickListener = object : DebouncedClickListener(300L) {
        override fun onDebouncedClick(view: View?) {
            if (view == binding.toolbar) {
                showDeleteAccountDialog()
            }
        }
    }

    private fun showDeleteAccountDialog() {
        val dialog = DeleteAccountDialog.newInstance()
        // The activity is captured in a listener property because this inside onClick refers to
        // the anonymous listener, not the activity.
        dialog.setOnConfirmListener(object : View.OnClickListener {
            val activity = this@BannedActivity
            override fun onClick(view: View?) {
                onDialogConfirm(activity, view)
            }

        })
        dialog.show(supportFragmentManager, null)

    }

    override fun setupContent(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_banned)
        viewModel = ViewModelProvider(this).get(BannedViewModel::class.java)

        val codeConduct = getString(R.string.code_of_conduct)
        val spannableString = SpannableStringBuilder(codeConduct)

        // All four spans cover the whole string, from 0 to its length. SPAN_INCLUSIVE_INCLUSIVE
        // would also extend them over text inserted at either end.
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.setSpan(CustomTypefaceSpan(Typeface.DEFAULT_BOLD), 0, spannableString.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(activity, CodeOfConductActivity::class.java))
            }
        }, 0, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Uses the TextView's own current text color, so the link keeps the surrounding text
        // color.
        spannableString.setSpan(ForegroundColorSpan(binding.codeOfConduct.currentTextColor),
                0, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        binding.codeOfConduct.movementMethod = LinkMovementMethod.getInstance()
        binding.codeOfConduct.text = spannableString

        // True means deletion is in progress and shows the progress dialog; false or null hides
        // it.
        viewModel.getDeleteResult().observe(this,
                Observer {
                    if (it == true) {
                        showProgressDialog(true)
                    } else {
                        hideProgressDialog()
                    }
                })
        // Any non-null error is displayed. A null error is read as a successful deletion, so a
        // toast confirms it and ViewUtils.logout(false, false) is called.
        viewModel.getErrorEvent().observe(this, 
            { error ->
                        if (error != null) {
                            ViewUtils.showError(this, error)
                        } else {
                            Toast.makeText(this, getString(R.string.tw_account_deleted),
                                Toast.LENGTH_LONG).show()
                            ViewUtils.logout(false, false)
                        }
                    })

        // When hidden, the toolbar gets no listener, so deletion cannot be started from this
        // screen.
        if (viewModel.shouldShowCodeButton()) {
            binding.toolbar.visibility = View.VISIBLE
            binding.toolbar.setOnClickListener(deleteAccountClickListener)
        } else {
            binding.toolbar.visibility = View.GONE
        }
    }

    private fun onDialogConfirm(activity: BannedActivity, view: View?) {
        activity.viewModel.deleteAccount()
    }
}
