/*
 * Shows a single RandomRewardFragment on a screen whose toolbar has the up button shown and the
 * title hidden. Callers build the launch Intent with newIntent, which stores the calling screen's
 * name as an extra. setupContent reads that name back and hands it to the fragment's factory.
 * After a recreation, the fragment is found again by its class-name tag, so the restored one is
 * kept and no second copy is added.
 */
package com.mingle.twine.activities.inbox

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.BaseActivity
import kc.ActivityRandomRewardBinding
import uc.RandomRewardFragment

class RandomRewardActivity : BaseActivity() {

    lateinit var binding: ActivityRandomRewardBinding
    private var trackingScreenName: String? = null

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    override fun setupContent(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_random_reward)
        // This is null when the extra is absent, and it is passed on to the fragment unchanged.
        trackingScreenName = intent.extras?.getString("KEY_TRACKING_SCREEN_NAME")
        setupToolbar()
        // On a fresh start (null state) the lookup is skipped, because nothing can have been
        // restored yet. After a recreation, the tag lookup finds the fragment the FragmentManager
        // brought back.
        val randomRewardFragment: RandomRewardFragment? = if (savedInstanceState == null) {
            null
        } else {
            supportFragmentManager.findFragmentByTag(RandomRewardFragment::class.java.simpleName)
                    as? RandomRewardFragment
        }
        if (randomRewardFragment == null) {
            // The fragment is added under the same class-name tag that the lookup above searches
            // for. Keep the two in step, or recreations will stack duplicates.
            val fragment = RandomRewardFragment.newInstance(trackingScreenName)
            supportFragmentManager.beginTransaction()
                    .add(
                            R.id.layoutContent,
                            fragment,
                            RandomRewardFragment::class.java.simpleName
                    )
                    .commit()
        }
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context?, fromScreen: String?): Intent {
            return Intent(
                    context,
                    RandomRewardActivity::class.java
            ).apply {
                // This key must match the one read in setupContent.
                putExtra("KEY_TRACKING_SCREEN_NAME", fromScreen)
            }
        }
    }

}
