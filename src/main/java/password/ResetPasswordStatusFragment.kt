package password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.onboarding.password.ResetPasswordActivity

/** Tells a signed-in user that the account has no password yet, and offers to set one. */
class ResetPasswordStatusFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_reset_password_status, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btnSetPassword)!!.setOnClickListener {
            (requireActivity() as ResetPasswordActivity).showResetPasswordFragment()
        }
    }
}
