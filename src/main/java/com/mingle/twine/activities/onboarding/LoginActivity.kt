/*
 * Hosts the sign-in form. setupContent inflates the layout and then shows a LoginFragment in the
 * container. showLoginFragment adds a new fragment when none is found under its tag and otherwise
 * shows the existing one, so recreation does not stack a second copy.
 */
package com.mingle.twine.activities.onboarding

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import activities.AuthBaseActivity
import com.innovate.SingaporeSocial.R
import kc.LoginBinding
import app.signup.LoginFragment

class LoginActivity : AuthBaseActivity(){



    private lateinit var binding: LoginBinding

    private fun showLoginFragment() {
        // The fragment is stored and looked up under the literal tag "javaClass"
        val fragment = supportFragmentManager.findFragmentByTag("javaClass")

        // A fragment under that tag that is not a LoginFragment counts as absent, and a new
        // LoginFragment is added alongside it.
        var loginFragment = if (fragment is LoginFragment) fragment else null
        if (loginFragment == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container, LoginFragment(), "javaClass")
                    .commit()
        } else {
            supportFragmentManager
                    .beginTransaction()
                    .show(loginFragment)
                    .commit()
        }
    }

    override fun setupContent(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, com.innovate.SingaporeSocial.R.layout.activity_login)
        showLoginFragment()
    }
}
