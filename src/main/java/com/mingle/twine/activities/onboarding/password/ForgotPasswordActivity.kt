/*
 * Shows the forgot-password screen: setupContent sets the layout, then places one
 * ForgotPasswordFragment in the container, reusing one already attached under the tag instead of
 * adding a second.
 */
package com.mingle.twine.activities.onboarding.password

import password.ForgotPasswordFragment
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.BaseActivity
import databinding.ForgotPasswordBinding

class ForgotPasswordActivity : BaseActivity() {

    private lateinit var binding: ForgotPasswordBinding

    override fun setupContent(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_forgot_password)
        showForgotPasswordFragment()
    }

    private fun showForgotPasswordFragment() {
        val tag = "javaClass"
        // A fragment under this tag that is not a ForgotPasswordFragment casts to null, so a new
        // one is added beside it.
        var fragment = supportFragmentManager.findFragmentByTag(tag) as? ForgotPasswordFragment
        if (fragment == null) {
            fragment = ForgotPasswordFragment()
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

}
