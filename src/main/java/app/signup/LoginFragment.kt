/*
 * Runs the email and password sign-in screen. A tap on login validates the fields, shows the first
 * problem in the error text, or else calls ApiClient.login; the host must be an AuthBaseActivity.
 * On success the user gets the typed password and the device locale, and the credentials and
 * session are saved. Feed state is then cleared, and GDPR consent decides how home opens. The
 * pending call is dropped when the view is destroyed.
 */
package app.signup

import activities.AuthBaseActivity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.AppConfig
import app.user.ApiClient
import app.util.AppLocaleUtils
import app.util.DialogUtils
import app.util.FeedManager
import app.util.GdprConsent
import app.util.ViewUtils
import com.innovate.SingaporeSocial.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.onboarding.SignUpInfoActivity
import com.mingle.twine.activities.onboarding.password.ForgotPasswordActivity
import com.mingle.twine.models.User
import io.reactivex.disposables.CompositeDisposable
import session.SessionManager
import utils.CredentialStore

/** Email and password login: the session is saved, consent settled, then the home screen opens. */
class LoginFragment : Fragment() {

    /**
     * Holds the login call so that onDestroyView can drop it before its callbacks touch a
     * destroyed view.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btnLogin)!!.setOnClickListener { login(view) }
        view.findViewById<View>(R.id.tvForgotPassword)!!.setOnClickListener {
            startActivity(Intent(requireContext(), ForgotPasswordActivity::class.java))
        }
        view.findViewById<View>(R.id.tvSignUp)!!.setOnClickListener {
            startActivity(Intent(requireContext(), SignUpInfoActivity::class.java))
        }
    }

    private fun login(view: View) {
        val email = view.findViewById<EditText>(R.id.etEmail)!!.text.toString().trim()
        val password = view.findViewById<EditText>(R.id.etPassword)!!.text.toString()
        val error = view.findViewById<TextView>(R.id.tvError)!!
        // Only the first failing check is shown: an invalid email wins over an empty password. A
        // null clears the text view to an empty string.
        error.text = when {
            !ViewUtils.isValidEmail(email) -> getString(R.string.tw_feedback_validate_email_invalid_format)
            password.isEmpty() -> getString(R.string.tw_enter_password)
            else -> null
        }
        // Relies on that cleared text: any message stops the login before a request is made.
        if (error.text.isNotEmpty()) return
        val activity = requireActivity() as AuthBaseActivity
        activity.setLoading(false)
        disposables.add(ApiClient.getInstance().login(email, password)
            .doFinally { activity.hideProgress() }
            .subscribe({ onLoggedIn(activity, it, password) }, {
                // The server's message is shown when its error body has one; otherwise the
                // unknown-server-error string is shown.
                error.text = TwineApplication.getInstance().errorHandler
                    .getErrorMessage(it, getString(R.string.tw_unknown_server_error))
            }))
    }

    private fun onLoggedIn(activity: AuthBaseActivity, user: User, password: String) {
        // the session keeps the password, as DataAccess carries it over to every fetched user
        user.setPassword(password)
        user.setLocale(AppLocaleUtils.getLocale(activity))
        CredentialStore.saveCredentials(activity, AppConfig.getInstance().getDeviceId(activity), user.id)
        activity.saveUserData(user)
        // Cleared before home opens, so feed state does not carry over into this login.
        FeedManager.getInstance().session.clear()
        // The first callback opens home at once. The second shows the GDPR text with an accept
        // action that stores the consent before opening home; the other lambda passed to
        // showDialog saves a null user in SessionManager.
        GdprConsent.requestConsent(activity, { activity.openHomeScreen() }, {
            DialogUtils.showDialog(activity, null, TwineApplication.getInstance().gdprInformation.content,
                getString(R.string.tw_accept), false, false, {
                    AppConfig.getInstance().setGdprAccepted(activity, true)
                    activity.openHomeScreen()
                }, { SessionManager.getInstance().saveUser(null) })
        })
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
