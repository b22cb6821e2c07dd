/*
 * Shows a full-screen dialog listing diagnostic fields of a FeedUser passed in through the
 * fragment arguments. newInstance stores the user as a Serializable under argKey, onViewCreated
 * reads it back, and bindUser flattens its test mode info and ids into labelled lines of a single
 * text view. A missing value, including one caused by a null user, appears as the text "null" and
 * its line is kept.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import bindings.UserInfoDialogBinding
import com.innovate.SingaporeSocial.R
import com.mingle.twine.models.FeedUser

class UserInfoDialogFragment : BaseDialogFragment() {

    private lateinit var binding: UserInfoDialogBinding

    private var user: FeedUser? = null

    companion object {

        /**
         * This key is shared by newInstance and onViewCreated for the serialized user argument.
         */
        val argKey = "feed_user"

        @JvmStatic
        fun newInstance(feedUser: FeedUser?): UserInfoDialogFragment {

            val args = Bundle().apply {
                putSerializable(argKey, feedUser)
            }
            return UserInfoDialogFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Writes each pair as "label: value" followed by a newline, so ("ID" to "42") becomes "ID:
     * 42\n", and a null value is interpolated as "null".
     */
    private fun formatLines(vararg strings: Pair<String, String?>): String {
        return buildString {
            strings.forEach { s ->
                append(s.component1())
                append(": ${s.component2()}\n")
            }
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = UserInfoDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle in onCreate runs before the dialog is built, so the no-title full-screen style
        // takes effect, and onStart then stretches the window to match its parent in both
        // directions.
        setStyle(STYLE_NO_TITLE, R.style.Dialog_FullScreen)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An absent key gives a null user, which bindUser still renders as a list of "null"
        // values.
        user = arguments?.get(argKey) as FeedUser?

        binding.closeButton.setOnClickListener { onCloseClick(it) }

        bindUser(user)
    }

    private fun bindUser(user: FeedUser?) {
        // Every field is read through null-checked calls, so a missing user or missing test mode
        // info gives null for each entry instead of throwing.
        val abTestInfo = user?.testModeInfo

        val abGroup = abTestInfo?.abTestGroup

        val netSource: String? = abTestInfo?.netSource
        val registerAt: String? = abTestInfo?.registerAt
        val loginSource = abTestInfo?.platform
        val emailOrPhoneNumber = abTestInfo?.emailOrPhone
        val isPowerUser = abTestInfo?.powerAccount
        val coinsLeft = abTestInfo?.coinsLeft?.toString()
        val location = abTestInfo?.location
        val isVerified = abTestInfo?.isVerified?.toString()
        val meetScore = abTestInfo?.meetPageScore?.toString()

        val userId = user?.id?.toString()
        val inboxUserId = user?.inboxUserId?.toString()

        // The twelve lines appear in this order, and each one ends in a newline, including the
        // last.
        binding.infoText.text = formatLines(
                "ID" to userId,
                "Inbox user ID" to inboxUserId,
                "AB test group" to abGroup,
                "Net source (channel)" to netSource,
                "Register at" to registerAt,
                "Platform" to loginSource,
                "Email/phone number" to emailOrPhoneNumber,
                "PA" to isPowerUser,
                "Coins left" to coinsLeft,
                "Location" to location,
                "Verified" to isVerified,
                "Meet page score" to meetScore
        )
    }

    private fun onCloseClick(view: View?) {
        dismiss()
    }
}
