/*
 * Shows the push-notification settings screen: it injects a ViewModelProvider, gets
 * PushNotificationConfigViewModel from it and hosts PushNotificationConfigFragment in the
 * container. The view model drives the activity through three observed values: save visibility
 * toggles the menu item, save-enabled toggles the progress dialog, and errors either raise an
 * alert or close the screen. The toolbar's save item calls save on the view model.
 */
package com.mingle.twine.activities.settings

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.di.DaggerScreenComponents
import app.util.DialogUtils
import app.viewmodel.PushNotificationConfigViewModel
import config.PushNotificationConfigFragment
import com.innovate.SingaporeSocial.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.BaseActivity
import databinding.PushNotificationConfigBinding
import javax.inject.Inject
import modules.ActivityModule

class PushNotificationConfigActivity : BaseActivity() {

    @Inject
    lateinit var viewModelProvider: ViewModelProvider

    private lateinit var binding: PushNotificationConfigBinding
    private var viewModel: PushNotificationConfigViewModel? = null
    private var contentFragment: PushNotificationConfigFragment? = null

    override fun setupContent(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_push_notification_config)
        setupToolbar()

        // Injection must run before the next statement, since reading the lateinit
        // viewModelProvider before it is set throws.
        DaggerScreenComponents.builder()
            .setAppComponent(TwineApplication.getInstance().appComponent)
            .build()
            .createActivityComponent(ActivityModule(this))
            .injectPushNotificationConfig(this)

        viewModel = viewModelProvider[PushNotificationConfigViewModel::class.java]
        viewModel?.let {
            // Before the menu exists saveMenuItem is null and the update is dropped;
            // onCreateOptionsMenu then reads the current value.
            it.saveVisibility.observe(this, { saveMenuItem?.isVisible = it ?: false })
            // A null error is treated as success and finishes the activity, so emitting null here
            // closes the screen.
            it.errors.observe(this, {
                if (it != null) {
                    DialogUtils.showAlert(activity, getString(R.string.tw_error), getString(R.string.tw_error_unknown), null)
                } else {
                    finish()
                }
            })
            // true shows the progress dialog; false or null hides it.
            it.saveEnabled.observe(this, { if (it == true) showProgressDialog(false) else hideProgressDialog() })
        }

        if (savedInstanceState != null) {
            // After recreation the fragment manager has restored the fragment under its class
            // simple name, so it is found here instead of a duplicate being added.
            contentFragment = supportFragmentManager.findFragmentByTag(PushNotificationConfigFragment::class.java.simpleName) as? PushNotificationConfigFragment
        }
        if (contentFragment == null) {
            contentFragment = PushNotificationConfigFragment().also {
                supportFragmentManager.beginTransaction()
                    .add(R.id.container, it, PushNotificationConfigFragment::class.java.simpleName)
                    .commit()
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }
    }

    private var saveMenuItem: MenuItem? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.tw_activity_account_setting, menu)
        saveMenuItem = menu.findItem(R.id.action_save)?.apply {
            // A null value leaves the item hidden.
            isVisible = viewModel?.saveVisibility?.value == true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> viewModel?.save()
        }
        return super.onOptionsItemSelected(item)
    }
}
