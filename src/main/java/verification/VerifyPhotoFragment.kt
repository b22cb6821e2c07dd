/*
 * Builds a button and a progress bar in code and works through a VerificationViewModel shared with
 * the host activity. The button opens the system content picker for images. The chosen image is
 * copied into a cache file and passed to submitPhoto with a remote path built from the user key
 * and the current time in milliseconds. Observers disable the button and show progress during
 * upload, show upload and status-check errors, and refresh user data after a check with no error.
 */
package verification

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.util.ViewUtils
import app.viewmodel.VerificationViewModel
import com.innovate.SingaporeSocial.R
import com.mingle.twine.TwineApplication
import java.io.File

/** Picks a photo of the user and hands it to the host's VerificationViewModel for upload; checks a pending one's status. */
class VerifyPhotoFragment : Fragment() {

    /**
     * Scoped to the activity so this fragment shares the host's instance. It is lazy because the
     * activity is not available while the fragment is being constructed.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(VerificationViewModel::class.java) }

    /**
     * The result launcher is registered at construction, as the Activity Result API requires it be
     * registered before the fragment is created.
     */
    private val pickPhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri ?: return@registerForActivityResult
        // The cache file name is fixed, so each pick overwrites the previous copy.
        val file = File(requireContext().cacheDir, "verify_photo.jpg")
        requireContext().contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        viewModel.submitPhoto(file.path, "verification/${viewModel.getUserKey()}/${System.currentTimeMillis()}.jpg")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val button = Button(context).apply {
            setText(R.string.tw_verify_photo_upload)
            setOnClickListener { pickPhoto.launch("image/*") }
        }
        val progress = ProgressBar(context).apply { visibility = View.GONE }
        // A null state counts as not uploading, so the progress bar stays hidden and the button
        // stays enabled.
        viewModel.getUploadingStates().observe(viewLifecycleOwner) { uploading ->
            progress.visibility = if (uploading == true) View.VISIBLE else View.GONE
            button.isEnabled = uploading != true
        }
        viewModel.getUploadErrors().observe(viewLifecycleOwner) { it?.let { e -> ViewUtils.showError(context, e) } }
        // The status check of a pending photo: an error is shown, success fetches the user with the new result.
        viewModel.getCheckResults().observe(viewLifecycleOwner) { it?.let { e -> ViewUtils.showError(context, e) } ?: TwineApplication.getInstance().refreshUserData() }
        // The status check runs only on first creation, not after the view is recreated from saved
        // state, and only when the shared verification result is pending.
        if (savedInstanceState == null && viewModel.getVerificationResults().value?.isPending == true) viewModel.checkVerificationStatus()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(button)
            addView(progress)
        }
    }
}
