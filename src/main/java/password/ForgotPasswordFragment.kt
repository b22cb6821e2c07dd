/*
 * Pressing Send validates the typed email and then calls ApiClient.forgotPassword with it. On
 * success a toast shows and the host activity finishes. On failure the error text view shows the
 * message from the app's error handler. Each request's subscription goes into one
 * CompositeDisposable, which is cleared when the view is destroyed.
 */
package password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.user.ApiClient
import app.util.ViewUtils
import com.innovate.SingaporeSocial.R
import com.mingle.twine.TwineApplication
import io.reactivex.disposables.CompositeDisposable

/** Asks the server to mail a password reset link to the account's email. */
class ForgotPasswordFragment : Fragment() {

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_forgot_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Looked up once, then shared by the format check and the failure callback.
        val error = view.findViewById<TextView>(R.id.tvError)!!
        view.findViewById<View>(R.id.btnSend)!!.setOnClickListener {
            val email = view.findViewById<EditText>(R.id.etEmail)!!.text.toString().trim()
            // A bad format returns before any request is made.
            if (!ViewUtils.isValidEmail(email)) {
                error.setText(R.string.tw_feedback_validate_email_invalid_format)
                return@setOnClickListener
            }
            disposables.add(ApiClient.getInstance().forgotPassword(email).subscribe({
                Toast.makeText(requireContext(), R.string.tw_reset_password_sent, Toast.LENGTH_LONG).show()
                requireActivity().finish()
            }, {
                error.text = TwineApplication.getInstance().errorHandler
                    .getErrorMessage(it, getString(R.string.tw_unknown_server_error))
            }))
        }
    }

    override fun onDestroyView() {
        // Clearing disposes pending requests so their callbacks cannot reach a destroyed view.
        // Unlike dispose, clear leaves the container usable if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }
}
