/*
 * On submit, the base form's password and the TOKEN argument go to ApiClient.resetPassword; the
 * token is null when no such argument was given. On success, a stored signed-in user gets the new
 * password and is saved through SessionManager, then a toast shows and the activity finishes.
 * Failures go to the base class's showError.
 */
package password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.signup.SignUpBaseFragment
import app.user.ApiClient
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.onboarding.password.ResetPasswordActivity
import io.reactivex.disposables.CompositeDisposable
import session.SessionManager

/** A new password, for the account of the mailed token (argument TOKEN) or the signed-in one. */
class ResetPasswordFragment : SignUpBaseFragment() {

    private val disposables = CompositeDisposable()

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_reset_password, container, false)

    override fun submitForm() {
        // A null password from the base form ends the submit without a request.
        val password = passwordText ?: return
        disposables.add(ApiClient.getInstance().resetPassword(arguments?.getString(ResetPasswordActivity.TOKEN), password)
            .subscribe({
                val user = SessionManager.getInstance().currentUser
                // With nobody signed in, the server's password changes but nothing local is
                // updated.
                if (user != null) {
                    user.setPassword(password)
                    SessionManager.getInstance().saveUser(user)
                }
                Toast.makeText(requireContext(), R.string.tw_password_changed, Toast.LENGTH_LONG).show()
                requireActivity().finish()
            }, this::showError))
    }

    override fun onDestroyView() {
        // Clear, not dispose, so a recreated view can still add requests.
        disposables.clear()
        super.onDestroyView()
    }
}
