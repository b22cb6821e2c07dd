/*
 * Shows the profile screen as a MessagesState fragment under a toolbar with an up arrow, and opts
 * into location binding. The fragment reference kept in setupContent lets back presses check
 * hasUnsavedChanges and ask for confirmation before finishing.
 */
package com.mingle.twine.activities.myprofile

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.BaseActivity
import com.mingle.twine.services.ForegroundOnlyLocationService
import kc.MyProfileBinding
import app.util.DialogUtils
import app.media.MessagesState

class MyProfileActivity : BaseActivity() {

    /**
     * Stays null if recreation finds no fragment under the class-name tag, and then back presses
     * skip the save prompt.
     */
    private var profileFragment: MessagesState? = null

    private lateinit var binding: MyProfileBinding

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }
    }

    override fun shouldBindLocation() = true

    override fun setupContent(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_my_profile)
        // On recreation the fragment manager restores the fragment itself, so adding another would
        // stack a second copy. It is looked up by the same simple-name tag used when adding.
        if (savedInstanceState != null) {
            val fragment = supportFragmentManager.findFragmentByTag(
                MessagesState::class.java.simpleName)
            profileFragment = fragment as? MessagesState
        } else {
            val fragment = MessagesState()
            supportFragmentManager.beginTransaction().add(R.id.container, fragment, MessagesState::class.java.simpleName).commit()
            profileFragment = fragment

        }

        setupToolbar()
    }

    override fun onBackPressed() {
        // Comparing with true makes a null fragment behave like one with no unsaved changes.
        if (profileFragment?.hasUnsavedChanges() == true) {
            val activity = this
            // Confirming finishes the activity without saving. The negative action does nothing,
            // so the dialog closes and the screen stays open.
            DialogUtils.showConfirmDialog(this, "", getString(
                R.string.tw_edit_profile_save_notification),
                { closeActivityOnConfirm(activity, it) },
                { dismissSaveDialog(it) })
        } else {
            super.onBackPressed()
        }
    }

    private fun closeActivityOnConfirm(activity: MyProfileActivity, view: View) {
        activity.finish()
    }

    private fun dismissSaveDialog(view: View) {

    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>, grantResults: IntArray) {
        // Any denied result stops handling, and so does an empty grantResults array (a cancelled
        // request).
        if (requestCode == 2) {
            if (grantResults.isEmpty()) return
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    return
                }
            }
            // Once every result is granted, a stopped location service leads to the location
            // prompt; otherwise requestLocation(true) is called directly.
            if (!ForegroundOnlyLocationService.isServiceRunning(applicationContext)) {
                showLocationPrompt()
            } else { requestLocation(true) }
        } else {
            // Other request codes go to the base handling unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
