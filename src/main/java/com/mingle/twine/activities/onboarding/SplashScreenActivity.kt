package com.mingle.twine.activities.onboarding

import android.content.Intent
import android.os.Bundle
import com.mingle.twine.activities.BaseActivity
import com.mingle.twine.activities.MainActivity
import session.SessionManager

/** The launcher: the home screen with a session, else the login screen. */
class SplashScreenActivity : BaseActivity() {

    override fun setupContent(savedInstanceState: Bundle?) {
        val next = if (SessionManager.getInstance().currentUser == null) LoginActivity::class.java else MainActivity::class.java
        startActivity(Intent(this, next).putExtras(intent))
        finish()
    }
}
