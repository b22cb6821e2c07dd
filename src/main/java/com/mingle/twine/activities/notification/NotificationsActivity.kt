/*
 * Shows the notifications list in a DialogsState fragment, with a toolbar action button that asks
 * the view model to refresh. setupContent first injects dependencies through Dagger and only then
 * reads viewModelProvider. It observes getAllRead to set the button's enabled state and tint, and
 * it reuses a restored fragment or adds a new one.
 */
package com.mingle.twine.activities.notification

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.innovate.SingaporeSocial.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.BaseActivity
import app.viewmodel.NotificationViewModel
import app.graphics.ColorUtils
import kc.NotificationsBinding
import app.di.DaggerScreenComponents
import modules.ActivityModule
import app.util.DebouncedClickListener
import dialogs.DialogsState

class NotificationsActivity : BaseActivity() {

    /**
     * Assigned by injectNotifications. Because the property is lateinit, reading it before that
     * call throws.
     */
    lateinit var viewModelProvider: ViewModelProvider
    private var viewModel: NotificationViewModel? = null
    private var notificationsFragment: DialogsState? = null
    
    private lateinit var binding: NotificationsBinding

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }
    }

    override fun setupContent(savedInstanceState: Bundle?) {
        binding  = DataBindingUtil.setContentView(this, R.layout.activity_notifications)
        setupToolbar()

        // This must run before viewModelProvider.get below, since injection is what assigns the
        // provider.
        DaggerScreenComponents.builder()
                .setAppComponent(TwineApplication.getInstance().getAppComponent())
                .build()
                .createActivityComponent(ActivityModule(this))
                .injectNotifications(this)

        viewModel = viewModelProvider.get(NotificationViewModel::class.java)
        // Null values are ignored, so the button keeps its last state until a non-null Boolean
        // arrives.
        viewModel?.getAllRead()?.observe(this,
            { value -> value?.let { updateRefreshButton(it) }
            })

        if (savedInstanceState != null) {
            val fragment = supportFragmentManager
                    .findFragmentByTag(DialogsState::class.java.simpleName)
            if (fragment is DialogsState) {
                notificationsFragment = fragment
            }
        }
        // This covers a first launch and also a recreation where nothing usable was found under
        // the tag, so this code adds at most one fragment.
        if (notificationsFragment == null) {
            val fragment = DialogsState()
            supportFragmentManager.beginTransaction()
                    .add(R.id.layoutContent, fragment, DialogsState::class.java.simpleName)
                    .commit()
            notificationsFragment = fragment

        }
        binding.actionButton.setOnClickListener(refreshClickListener)
    }

    /**
     * True enables the button with the full navigation icon color. False disables it and tints it
     * with that color passed through ColorUtils.applyAlpha at 0.4.
     */
    private fun updateRefreshButton(isAllRead: Boolean) {
        if (isAllRead) {
            binding.actionButton.isEnabled = true
            binding.actionButton.setColorFilter(ContextCompat.getColor(this, R.color.tw_navigationIconColor), PorterDuff.Mode.SRC_IN)
        } else {
            binding.actionButton.isEnabled = false
            binding.actionButton.setColorFilter(ColorUtils.applyAlpha(ContextCompat.getColor(this, R.color.tw_navigationIconColor), 0.4F), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Only clicks whose view is the action button call refreshNotifications; any other view passed
     * here is ignored.
     */
    private val refreshClickListener = object : DebouncedClickListener(300L) {
        override fun onDebouncedClick(view: View?) {
            if (view === binding.actionButton) {
                viewModel?.refreshNotifications()
            }
        }
    }
}
