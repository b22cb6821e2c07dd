/*
 * Builds a vertical list of switches, one per getter/setter pair in options, over the UserSetting
 * held by the host activity's PushNotificationConfigViewModel. Each toggle writes into that same
 * setting object and hands it back to the view model.
 */
package config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.PushNotificationConfigViewModel
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.settings.PushNotificationConfigActivity
import com.mingle.twine.models.UserSetting

/** One switch per push option of the user's settings, edited in the host screen's view model. */
class PushNotificationConfigFragment : Fragment() {

    lateinit var viewModelProvider: ViewModelProvider

    /**
     * The order sets the labels: the first pair is shown as option 1 and the sixth as option 6.
     */
    private val options = listOf<Pair<(UserSetting) -> Boolean, (UserSetting, Boolean) -> Unit>>(
        { s: UserSetting -> s.option1 } to { s: UserSetting, v: Boolean -> s.option1 = v },
        { s: UserSetting -> s.option2 } to { s: UserSetting, v: Boolean -> s.option2 = v },
        { s: UserSetting -> s.option3 } to { s: UserSetting, v: Boolean -> s.option3 = v },
        { s: UserSetting -> s.option4 } to { s: UserSetting, v: Boolean -> s.option4 = v },
        { s: UserSetting -> s.option5 } to { s: UserSetting, v: Boolean -> s.option5 = v },
        { s: UserSetting -> s.option6 } to { s: UserSetting, v: Boolean -> s.option6 = v })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Shares the activity's store, so the activity's save sends these edits.
        viewModelProvider = (requireActivity() as PushNotificationConfigActivity).viewModelProvider
        val viewModel = viewModelProvider[PushNotificationConfigViewModel::class.java]
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        // If the setting has not loaded yet, an empty list is returned, and this view adds no
        // switches later.
        val setting = viewModel.setting.value ?: return list
        options.forEachIndexed { i, (get, set) ->
            list.addView(SwitchCompat(inflater.context).apply {
                text = getString(R.string.tw_push_option, i + 1)
                // Set before the listener is attached, so the initial state sends no update.
                isChecked = get(setting)
                // The shared setting is changed in place and passed whole to updateSetting on each
                // toggle.
                setOnCheckedChangeListener { _, checked ->
                    set(setting, checked)
                    viewModel.updateSetting(setting)
                }
            })
        }
        return list
    }
}
