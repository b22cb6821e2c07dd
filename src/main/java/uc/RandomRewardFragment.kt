/*
 * Shows a random discount reward message and handles taps on it. onViewCreated reads the current
 * user and the reward status from FeedManager, formats the reward end time into the message text,
 * and keeps the status for the click handler. On a tap the handler parses the end time again and
 * either shows an expired-discount dialog or opens PowerAccountActivity, tagged with the screen
 * name passed to newInstance.
 */
package uc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.poweraccount.PowerAccountActivity
import com.mingle.twine.models.RandomRewardStatus

import java.util.Calendar

import session.SessionManager

import kc.FragmentRewardBinding

import app.home.BaseAdFragment

import app.dialogs.DiscountExpiredDialogFragment

import app.util.ClickListener
import app.util.FeedManager
import app.util.ViewUtils

import dates.DateFormatter

class RandomRewardFragment: BaseAdFragment() {
    lateinit var binding: FragmentRewardBinding
    /**
     * Set in onViewCreated; while it is null, taps on the message do nothing.
     */
    private var randomRewardStatus: RandomRewardStatus? = null
    private var trackingScreenName: String? = null

    companion object {
        const val ARG_KEY_TRACKING_SCREEN_NAME = "KEY_TRACKING_SCREEN_NAME"

        /**
         * Stores the source screen name in the arguments bundle, which createContentView reads
         * back.
         */
        fun newInstance(fromScreen: String?): RandomRewardFragment {
            val args = Bundle()
            args.putString(ARG_KEY_TRACKING_SCREEN_NAME, fromScreen)

            val fragment = RandomRewardFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentRewardBinding.inflate(inflater, container, false)
        trackingScreenName = arguments?.getString(ARG_KEY_TRACKING_SCREEN_NAME)

        binding.tvMessage.setOnClickListener(object : ClickListener(300) {
            override fun onSingleClick(view: View?) {
                // Taps are ignored when the status has no discount reward.
                val rewardOfThisUser = randomRewardStatus?.getDiscountReward() ?: return
                val now = Calendar.getInstance()

                val rewardDate = Calendar.getInstance()
                val localDate = DateFormatter.parse(rewardOfThisUser.getEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
                // An end time that fails to parse becomes epoch zero, which is before now, so the
                // expired dialog is shown.
                rewardDate.timeInMillis = localDate?.time ?: 0L

                runWithActivity(BaseAdFragment.ActivityAction { activity ->
                    if (rewardDate.before(now)) {
                        val discountExpiredDialogFragment = DiscountExpiredDialogFragment()
                        discountExpiredDialogFragment.show(
                            activity.supportFragmentManager,
                            DiscountExpiredDialogFragment::class.java.simpleName
                        )
                    } else {
                        // Falls back to "conversation_discount" when the screen name passed in was
                        // null or empty.
                        val trackingScreen = if (trackingScreenName.isNullOrEmpty()) {
                            "conversation_discount"
                        } else {
                            trackingScreenName!!
                        }
                        startActivity(
                            PowerAccountActivity.newIntent(activity, trackingScreen)
                        )
                    }
                })
            }
        })
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a current user both the message and randomRewardStatus stay unset, so later taps
        // are ignored.
        val user = SessionManager.getInstance().getCurrentUser() ?: return
        randomRewardStatus = FeedManager.getInstance().getRandomRewardStatus()
        randomRewardStatus?.getDiscountReward()?.let { reward ->
            val localDate = DateFormatter.parse(reward.getEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
            // If the end time fails to parse, the message keeps its layout default text.
            localDate?.let {
                val discountEndTimeStr = DateFormatter.format(it, "HH:mm MMMM dd, yyyy")
                val msg = view.context.getString(R.string.tw_random_reward_message, user.getDisplayName(), reward.getDiscountPercent(), reward.getQuantity(), discountEndTimeStr)
                binding.tvMessage.text = ViewUtils.toStyledText(msg)
            }
        }
    }
}
