/*
 * Shows the photo-verification screen. It hosts a VerifyPhotoFragment and switches between the
 * upload and result containers and a code-of-conduct panel, based on VerificationViewModel. The
 * title and the panel follow every emitted verification result. The panel links to
 * CodeOfConductActivity and has a verify button that reveals the containers. The entry screen
 * comes in as a serializable extra from createIntent; it sets the view model's channelId and hides
 * the up arrow for the scammer-login route.
 */
package com.mingle.twine.activities.verifyaccount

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
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.util.DebouncedClickListener
import app.viewmodel.VerificationViewModel
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.BaseActivity
import com.mingle.twine.activities.settings.CodeOfConductActivity
import com.mingle.twine.models.response.VerificationResult
import verification.VerifyPhotoFragment
import analytics.AnalyticsTracker
import databinding.VerifyPhotoBinding
import actions.BaseClickAction
import spans.CustomTypefaceSpan

class VerifyPhotoActivity : BaseActivity() {

    /**
     * getValue returns the lowercase string sent to analytics and stored as the view model's
     * channelId.
     */
    enum class FromScreen(private val value: String) {
        ME("me"),
        CONVERSATION("conversation"),
        SCAMMER_LOGIN("scammer_login");

        fun getValue(): String {
            return value
        }
    }

    private lateinit var binding: VerifyPhotoBinding
    private lateinit var viewModel: VerificationViewModel

    override fun setupContent(savedInstanceState: Bundle?) {
        // The view model is fetched first because the observers and updateVerificationUi below
        // read it.
        viewModel = ViewModelProvider(this).get(VerificationViewModel::class.java)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_verify_photo)
        setupToolbar()
        // The title and the containers follow each emission. Approved clears the title, and a null
        // or unmatched result gets the default title.
        viewModel.getVerificationResults().observe(this) { verificationResult ->
            if (verificationResult?.isApproved == true) {
                binding.titleText.text = null
            } else if (verificationResult?.isPending == true) {
                binding.titleText.text = getText(R.string.tw_verify_photo_title_verifying)
            } else if (verificationResult?.isRejected == true) {
                binding.titleText.text = getText(R.string.tw_verify_photo_title_do_it_again)
            } else {
                binding.titleText.text = getText(R.string.tw_verify_photo_title)
            }
            updateVerificationUi(verificationResult)
        }
        // The container layout is first decided from whatever value is present now, as no
        // emission comes before a value is set.
        updateVerificationUi(viewModel.getVerificationResults().value)
        source?.let { viewModel.channelId = it.getValue() }
        // replace runs on every setupContent, so after recreation a restored fragment in this
        // container is swapped for a new one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.layoutContent, VerifyPhotoFragment(), VerifyPhotoFragment::class.java.simpleName)
            .commit()
    }

    /**
     * Only clicks on the verify button act: they reveal the upload and result containers and hide
     * the conduct panel, until the next update recomputes them.
     */
    private val clickListener: DebouncedClickListener = object : DebouncedClickListener(300) {
        override fun onDebouncedClick(v: View?) {
            if (v == binding.verificationInfo.verifyButton) {
                binding.uploadContainer.visibility = View.VISIBLE
                binding.resultContainer.visibility = View.VISIBLE
                binding.verificationInfo.codeOfConductGroup.visibility = View.GONE
            }
        }
    }

    private fun updateVerificationUi(verificationResult: VerificationResult?) {
        // The conduct panel appears only when the view model reports isVerified and there is no
        // result or a rejected one; for example, verified with a pending result shows the
        // containers instead.
        val shouldShowConduct = verificationResult == null || verificationResult.isRejected
        if (viewModel.isVerified && shouldShowConduct) {
            binding.uploadContainer.visibility = View.GONE
            binding.resultContainer.visibility = View.GONE
            binding.verificationInfo.codeOfConductGroup.visibility = View.VISIBLE
            val message = getString(R.string.code_of_conduct)
            val spanableMessage = SpannableStringBuilder(message)
            val length = spanableMessage.length
            // Every span covers the whole message, from 0 to length, so the full text is
            // underlined, bold and tappable.
            spanableMessage.setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            spanableMessage.setSpan(CustomTypefaceSpan(Typeface.DEFAULT_BOLD), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            spanableMessage.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The tap starts CodeOfConductActivity through a BaseClickAction passed to
                    // runOnUiThreadAction.
                    runOnUiThreadAction(object : BaseClickAction() {
                        override fun execute() {
                            startActivity(Intent(this@VerifyPhotoActivity, CodeOfConductActivity::class.java))
                        }
                    })
                }
            }, 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            // The foreground span uses infoText's current color, so the text keeps that color
            // instead of the clickable span's link color.
            val textColor = binding.verificationInfo.infoText.currentTextColor
            spanableMessage.setSpan(ForegroundColorSpan(textColor), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            // LinkMovementMethod is needed for the ClickableSpan to receive taps inside the
            // TextView.
            binding.verificationInfo.infoText.movementMethod = LinkMovementMethod.getInstance()
            binding.verificationInfo.infoText.text = spanableMessage
            binding.verificationInfo.verifyButton.setOnClickListener(clickListener)
        } else {
            binding.uploadContainer.visibility = View.VISIBLE
            binding.resultContainer.visibility = View.VISIBLE
            binding.verificationInfo.codeOfConductGroup.visibility = View.GONE
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setHomeAsUpIndicator(R.drawable.ic_plus_close)
            // The up arrow shows for every source but SCAMMER_LOGIN, including a null source.
            it.setDisplayHomeAsUpEnabled(source != FromScreen.SCAMMER_LOGIN)
            it.setDisplayShowTitleEnabled(false)
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val handled: Boolean
        when (menuItem.itemId) {
            android.R.id.home -> {
                // Up behaves as back rather than navigating to a parent screen.
                onBackPressed()
                handled = true
            }
            else -> handled = super.onOptionsItemSelected(menuItem)
        }
        return handled
    }

    private var homeMenuItem: MenuItem? = null

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val superResult = super.onPrepareOptionsMenu(menu)
        homeMenuItem = menu.findItem(android.R.id.home)
        return superResult
    }

    val source: FromScreen?
        get() = intent?.getSerializableExtra(EXTRA_FROM_SCREEN) as? FromScreen

    companion object {

        private const val EXTRA_FROM_SCREEN = "from_screen"

        @JvmStatic
        fun createIntent(context: Context, source: FromScreen?): Intent {
            // Tracking runs on each call, even for a null source, whose null value is passed on.
            AnalyticsTracker.trackFromScreen(source?.getValue())
            val intent = Intent(context, VerifyPhotoActivity::class.java)
            // A null source stores a null extra, which source then reads back as null.
            intent.putExtra(EXTRA_FROM_SCREEN, source)
            return intent
        }
    }
}
