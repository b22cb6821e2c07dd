/*
 * Shows the password-reset screen and picks its first fragment from the session user: a
 * ResetPasswordFragment given the link token, or a ResetPasswordStatusFragment for a user without
 * a password. Both public show methods look up the same fixed tag, reuse a matching fragment and
 * otherwise create one. The reset fragment replaces the container's content, while the status
 * fragment is added on top of it.
 */
package com.mingle.twine.activities.onboarding.password

import password.ResetPasswordFragment
import password.ResetPasswordStatusFragment
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.BaseActivity
import session.SessionManager
import databinding.ResetPasswordBinding

class ResetPasswordActivity : BaseActivity() {

    private lateinit var binding: ResetPasswordBinding

    override fun setupContent(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_reset_password)
        showInitialFragment()
    }

    /**
     * With no session user the reset fragment is shown; only a known user whose hasPassword is
     * false gets the status fragment.
     */
    private fun showInitialFragment() {
        val user = SessionManager.getInstance().currentUser
        if (user != null) {
            if (user.hasPassword()) {
                showResetPasswordFragment()
            } else {
                showAlternateFragment()
            }
        } else {
            showResetPasswordFragment()
        }
    }

    fun showResetPasswordFragment() {
        val tag = "javaClass"
        // Both show methods share this tag, so when the other fragment type is under it the cast
        // yields null and a new fragment is made.
        var fragment = supportFragmentManager.findFragmentByTag(tag) as? ResetPasswordFragment
        if (fragment == null) {
            fragment = ResetPasswordFragment().apply {
                arguments = createArguments()
            }
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment, tag)
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .show(fragment)
                .commit()
        }
    }

    fun showAlternateFragment() {
        val tag = "javaClass"
        var fragment = supportFragmentManager.findFragmentByTag(tag) as? ResetPasswordStatusFragment
        if (fragment == null) {
            fragment = ResetPasswordStatusFragment()
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment, tag)
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .show(fragment)
                .commit()
        }
    }

    /**
     * Copies the TOKEN extra from the intent unchanged, else the reset link's TOKEN query
     * parameter. If neither is there, the fragment receives null under TOKEN.
     */
    private fun createArguments(): Bundle {
        val args = Bundle()
        args.putString(TOKEN, intent.getStringExtra(TOKEN) ?: intent.data?.getQueryParameter(TOKEN))
        return args
    }

    companion object {
        /**
         * The same key is used for the incoming intent extra, the reset link's query parameter
         * and the fragment argument.
         */
        const val TOKEN = "token"
    }
}
