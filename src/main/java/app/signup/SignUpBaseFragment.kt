/*
 * Runs delayed validation of an e-mail field, a password field and a confirm-password field, shows
 * the errors on their TextInputLayouts, and enables the save button only when the whole form
 * passes. onViewCreated looks up the views and error strings, then attaches one TextWatcher per
 * field. Each edit clears validated and posts that field's check on the main-thread handler 600 ms
 * later, cancelling any check still pending. A check sets validated, shows or clears its field
 * error, and pushes isFormValid to the save button; a save click calls the subclass's submitForm
 * only while validated is true. setTermsAndPrivacy separately turns two % markers in a string
 * resource into clickable links.
 */
package app.signup

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.innovate.SingaporeSocial.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.settings.PrivacyPolicyActivity
import com.mingle.twine.activities.settings.TermConditionsActivity
import app.home.BaseAdFragment
import app.util.ClickListener
import app.util.DeviceUtils
import app.util.DialogUtils
import app.util.ViewUtils
import spans.CustomTypefaceSpan
import java.util.Locale

/**
 * Base fragment for forms that validate an e-mail, a password and its confirmation.
 */
abstract class SignUpBaseFragment : BaseAdFragment() {
    // error message.
    private var emailError: String? = null
    private var passwordMinLengthError: String? = null
    private var passwordAtLeastError: String? = null
    private var relatedEmailError: String? = null
    private var passwordMismatchError: String? = null
    var backArrow: View? = null
        private set
    var cancelButton: View? = null
        private set
    var saveButton: View? = null
        private set
    private var parentView: View? = null
    private var backgroundView: View? = null
    private var emailField: EditText? = null
    private var passwordField: EditText? = null
    private var confirmPasswordField: EditText? = null
    private var emailLayout: TextInputLayout? = null
    private var passwordLayout: TextInputLayout? = null
    private var confirmPasswordLayout: TextInputLayout? = null
    private var errorIcon: View? = null
    /**
     * Set to false by every watched edit and to true whenever a check runs, whether or not it
     * passed. Whether the form passed is carried only by the save button's enabled state.
     */
    var validated = false

    /**
     * Bound to the main looper, so the delayed checks run on the thread that owns the views they
     * update.
     */
    var handler = Handler(Looper.getMainLooper())
        private set
    /**
     * Each check is kept as a single Runnable instance because removeCallbacks only cancels a
     * pending post of that same object.
     */
    private val emailCheck = Runnable { checkEmail(this) }
    private val passwordCheck = Runnable { checkPassword(this) }
    private val confirmPasswordCheck = Runnable { checkConfirmPassword(this) }

    // each field is validated 600 ms after its text stops changing
    private val confirmPasswordWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            validated = false
            handler.removeCallbacks(confirmPasswordCheck)
            handler.postDelayed(confirmPasswordCheck, 600)
        }

        override fun afterTextChanged(s: Editable?) {}
    }
    /**
     * Mirrors the confirm watcher. Typing quickly keeps pushing the check back, so it runs once,
     * 600 ms after the last keystroke.
     */
    private val passwordWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            validated = false
            handler.removeCallbacks(passwordCheck)
            handler.postDelayed(passwordCheck, 600)
        }

        override fun afterTextChanged(s: Editable?) {}
    }
    /**
     * Does its debounce in afterTextChanged rather than onTextChanged. The 600 ms delay still
     * starts from the last change.
     */
    private val emailWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            validated = false
            handler.removeCallbacks(emailCheck)
            handler.postDelayed(emailCheck, 600)
        }
    }

    /**
     * Always called with this through emailCheck, so fragment and the receiver are the same
     * object.
     */
    private fun checkEmail(fragment: SignUpBaseFragment) {
        fragment.validated = true
        if (fragment.isEmailValid) {
            fragment.setEmailError(false, null)
        } else {
            fragment.setEmailError(true, emailError)
        }
        updateSaveButton(isFormValid)
    }

    private fun checkPassword(fragment: SignUpBaseFragment) {
        fragment.validated = true
        val error = fragment.passwordError
        if (error == null) {
            fragment.setPasswordError(false, null)
        } else {
            fragment.setPasswordError(true, error)
        }

        // When the confirm field already holds text, the match check is rerun at once. A changed
        // password then updates the mismatch message without the confirm field being edited; a
        // confirm check already pending still runs later.
        val textSize = (fragment.confirmPasswordField?.text?.length ?: 0)
        if (textSize > 0) {
            fragment.validated = false
            fragment.confirmPasswordCheck.run()
        }
        updateSaveButton(isFormValid)
    }

    /**
     * Compares the two fields as they are at run time, not as they were when the check was posted.
     */
    private fun checkConfirmPassword(fragment: SignUpBaseFragment) {
        fragment.validated = true

        if (passwordsMatch()) {
            setConfirmPasswordError(false, null)
        } else {
            setConfirmPasswordError(true, passwordMismatchError)
        }

        updateSaveButton(isFormValid)
    }

    /**
     * Set error message for confirm password field.
     *
     * @param error   true will show error message, false otherwise.
     * @param message The error message to display.
     */
    private fun setConfirmPasswordError(error: Boolean, message: String?) {
        confirmPasswordLayout?.isErrorEnabled = error
        confirmPasswordLayout?.error = message
    }

    /**
     * Set error message for password field.
     *
     * @param error   true will show error message, false otherwise.
     * @param message The error message to display.
     */
    private fun setPasswordError(error: Boolean, message: String?) {
        passwordLayout?.isErrorEnabled = error
        passwordLayout?.error = message
    }

    /**
     * A rule counts only when its layout was found. For example, if textLayoutEmail is missing
     * from a subclass's layout, the e-mail is never checked and only the password rules decide.
     */
    private val isFormValid: Boolean
        get() {
            val wrongEmail = emailLayout != null && !this.isEmailValid
            val wrongPassword = passwordLayout != null && passwordError != null
            val wrongConfirmPassword = confirmPasswordLayout != null && !this.passwordsMatch()
            if (wrongEmail || wrongPassword || wrongConfirmPassword) {
                return false
            }
            return true
        }

    /**
     * Active/Inactive save button.
     *
     * @param active true active the save button, false otherwise
     */
    private fun updateSaveButton(active: Boolean) {
        // Half alpha is the disabled look, matching the initial alpha set in onViewCreated.
        saveButton?.isEnabled = active
        saveButton?.alpha = if (active) 1.0f else 0.5f
    }

    /**
     * Besides the layout error, it shows or hides the separate ivError icon. Subclasses that
     * override it take over both.
     */
    open fun setEmailError(error: Boolean, message: String?) {
        emailLayout?.isErrorEnabled = error
        emailLayout?.error = message
        errorIcon?.visibility = if (error) View.VISIBLE else View.GONE
    }

    open val isEmailValid: Boolean
        get() = ViewUtils.isValidEmail(emailField?.text?.toString() ?: "")

    /**
     * @return return true if password field match confirm password field, false otherwise.
     */
    open fun passwordsMatch(): Boolean {
        // Compares the untrimmed texts. Two empty fields match, and so do two missing fields,
        // because null equals null.
        return passwordField?.text?.toString() == confirmPasswordField?.text?.toString()
    }

    open val passwordError: String?
        get() {
            val email = emailText
            val password = passwordText
            // A missing password field counts as length 0, so it gets the minimum-length error.
            val length = password?.length ?: 0
            if (length < 8) {
                return passwordMinLengthError
            }
            if (!ViewUtils.hasLetter(password) || !ViewUtils.hasDigit(password)) {
                return passwordAtLeastError
            }
            if (email != null && this.isEmailValid && password != null) {
                val pass = password.lowercase(Locale.ROOT)
                val emailAdd = email.lowercase(Locale.ROOT)
                if (pass.contains(emailAdd)) {
                    return relatedEmailError
                }
            }
            return null
        }

    val emailText: String?
        get() {
            // Returns null when the field is absent, otherwise the text with surrounding
            // whitespace trimmed; passwordText is not trimmed.
            return (emailField?.text?.toString() ?: return null).trim().toString()
        }

    val passwordText: String?
        get() {
            return passwordField?.text?.toString()
        }

    /**
     * Does nothing when the error handler yields no error or an empty message; otherwise the
     * message is shown in a dialog on the host activity.
     */
    open fun showError(error: Throwable?) {
        val err = TwineApplication.getInstance().getErrorHandler().parseError(error)
        if (err == null || TextUtils.isEmpty(err.message)) {
            return
        }
        DialogUtils.showMessage(this.activity, err.message, null)
    }

    abstract fun submitForm()

    /**
     * The resource must contain at least two % markers, each followed by exactly one more
     * character such as %s, because each marker is later replaced two characters at a time. With
     * fewer than two, privacyS stays -1 and setSpan throws.
     */
    open fun setTermsAndPrivacy(tvTermsAndPrivacy: TextView) {
        val s = SpannableStringBuilder(getString(R.string.tw_sign_up_terms_privacy))
        var privacyS = -1
        var termS = -1
        // Scans from the end: the last % becomes the terms marker and the one before it the
        // privacy marker, so privacy must come first in the text.
        for (i in s.length - 1 downTo 0) {
            if (termS == -1 && s[i] == '%') {
                termS = i
            } else if (s[i] == '%') {
                privacyS = i
                break
            }
        }

        // The spans are attached to each % before the replacements, with inclusive flags so that
        // they take in text inserted at their edges.
        s.setSpan(UnderlineSpan(), privacyS, privacyS + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        s.setSpan(
            CustomTypefaceSpan(Typeface.DEFAULT_BOLD),
            privacyS,
            privacyS + 1,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        s.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(requireActivity(), PrivacyPolicyActivity::class.java))
            }
        }, privacyS, privacyS + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Colours the link text with the TextView's current text colour.
        s.setSpan(
            ForegroundColorSpan(tvTermsAndPrivacy.currentTextColor), privacyS, privacyS + 1,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        s.setSpan(UnderlineSpan(), termS, termS + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        s.setSpan(
            CustomTypefaceSpan(Typeface.DEFAULT_BOLD),
            termS, termS + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        s.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(requireActivity(), TermConditionsActivity::class.java))
            }
        }, termS, termS + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        s.setSpan(
            ForegroundColorSpan(tvTermsAndPrivacy.currentTextColor), termS, termS + 1,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        //replace % character with privacy policy title
        val privacyTitle = getString(R.string.tw_policy_privacy_title)
        // This replacement moves every later character by privacyTitle.length minus 2, so the
        // terms marker now starts at termS - 2 + privacyTitle.length.
        s.replace(privacyS, privacyS + 2, privacyTitle)

        //replace % character with term condition title
        val termEnd = termS + privacyTitle.length
        s.replace(termEnd - 2, termEnd, getString(R.string.tw_policy_term_conditions))

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tvTermsAndPrivacy.movementMethod = LinkMovementMethod.getInstance()
        tvTermsAndPrivacy.text = s
    }

    private val clickListener = object : ClickListener() {
        override fun onViewClick(v: View?) {
            // Back and cancel share one path: runWithActivity is given a block that finishes the
            // activity.
            if (v == backArrow || v == cancelButton) {
                runWithActivity {
                    it.finish()
                }
            } else if (v == saveButton) {
                // A save tap while a check is still pending, with validated false, is ignored
                // rather than queued.
                if (validated) {
                    submitForm()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        parentView = view.findViewById(R.id.parentView)

        backgroundView = view.findViewById<View>(R.id.ivBackground)

        // Resizes the background to the full screen width and the screen height minus the status
        // bar, when the layout has such a view.
        val layoutParams = backgroundView?.layoutParams
        if (layoutParams != null) {
            layoutParams.width = DeviceUtils.getScreenWidth(TwineApplication.getInstance())
            layoutParams.height = DeviceUtils.getScreenHeight(TwineApplication.getInstance()) -
                    DeviceUtils.getStatusBarHeight(TwineApplication.getInstance())
            if (backgroundView != null) {
                backgroundView!!.layoutParams = layoutParams
            }
        }

        // init variables
        emailError = resources.getString(R.string.tw_feedback_validate_email_invalid_format)
        passwordMinLengthError = resources.getString(R.string.tw_password_error)
        passwordAtLeastError = resources.getString(R.string.tw_password_atleast_error)
        relatedEmailError = resources.getString(R.string.tw_password_related_email_error)
        passwordMismatchError = resources.getString(R.string.tw_password_not_match)
        backArrow = view.findViewById(R.id.ivBackArrow)
        cancelButton = view.findViewById(R.id.btnCancel)
        saveButton = view.findViewById(R.id.btnSave)
        emailField = view.findViewById(R.id.etEmail)
        passwordField = view.findViewById(R.id.etPassword)
        confirmPasswordField = view.findViewById(R.id.etConfirmPassword)
        errorIcon = view.findViewById(R.id.ivError)
        emailLayout = view.findViewById(R.id.textLayoutEmail)
        passwordLayout = view.findViewById(R.id.textLayoutPassword)
        confirmPasswordLayout = view.findViewById(R.id.textLayoutConfirmPassword)

        // set listener
        backArrow?.setOnClickListener(clickListener)
        cancelButton?.setOnClickListener(clickListener)
        saveButton?.setOnClickListener(clickListener)
        // set alpha as 0.5f so the save button looks disabled
        saveButton?.alpha = 0.5f

        // Watchers are attached last, once every view and string they use has been looked up.
        emailField?.addTextChangedListener(emailWatcher)
        passwordField?.addTextChangedListener(passwordWatcher)
        confirmPasswordField?.addTextChangedListener(confirmPasswordWatcher)
    }

    companion object
}
