/*
 * Shows a full-screen, transparent-backed celebration dialog that starts five coloured confetti
 * emitters over a shared container 200 ms after its view is created. onViewCreated posts the
 * delayed start on a main-looper Handler, showConfeti builds each emitter through createConfetti,
 * and the emitters are kept in fields so onDismiss can stop them. On dismissal it may also open
 * the fans screen for its host activity, and it unregisters from the event bus.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import bindings.ConfettiDialogBinding
import confetti.ConfettiEmitter
import app.util.EventBus
import com.innovate.SingaporeSocial.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.feedusers.MyFansActivity
import com.mingle.twine.activities.poweraccount.PowerAccountActivity

class ConfettiDialogFragment : BaseDialogFragment() {

    private lateinit var binding: ConfettiDialogBinding
    /**
     * Each emitter stays null until the delayed start runs, and stays null if the fragment has no
     * activity at that moment.
     */
    private var violetConfetti: ConfettiEmitter? = null
    private var greenConfetti: ConfettiEmitter? = null
    private var whiteConfetti: ConfettiEmitter? = null
    private var redConfetti: ConfettiEmitter? = null
    private var yellowConfetti: ConfettiEmitter? = null

    private var handler: Handler? = null

    /**
     * Any exception thrown while building the emitters is printed here instead of escaping the
     * Handler callback on the main thread.
     */
    private val delayedShowAction: () -> Unit = {
        try {
            showConfeti()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The transparent window background lets the confetti show without the default dialog
        // frame behind it.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        binding = ConfettiDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registration happens only when the fragment is recreated from saved state, while
        // onDismiss unregisters in every case.
        if (savedInstanceState != null) {
            EventBus.getInstance().register(this, false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        return when (activity) {
            // Without an attached activity the dialog is built on the application context and
            // keeps the default cancel settings.
            null -> {
                Dialog(TwineApplication.getInstance(), R.style.FullscreenDialogFragmentStyle)
            }
            else -> {
                Dialog(activity, R.style.FullscreenDialogFragmentStyle).apply {
                    setCancelable(true)
                    setCanceledOnTouchOutside(true)
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        val activity = activity
        // The fans screen opens only when the host is PowerAccountActivity with a from value of
        // "inbox_msg", and it is tagged with the same source string.
        if (activity is PowerAccountActivity) {
            val from = activity.from
            if ("inbox_msg" == from) {
                startActivity(MyFansActivity.createIntent(activity, "inbox_msg"))
            }
        }

        EventBus.getInstance().unregister(this)
        // The emitters are still null if the dialog is dismissed within the 200 ms delay, so these
        // null-checked calls then do nothing.
        violetConfetti?.stop()
        greenConfetti?.stop()
        whiteConfetti?.stop()
        yellowConfetti?.stop()
        redConfetti?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.closeButton.setOnClickListener { onCloseClick(it) }
        handler = Handler(Looper.getMainLooper())
        handler?.postDelayed({ delayedShowAction() }, 200)
    }

    private fun showConfeti() {
        activity?.apply {
            violetConfetti = createConfetti(binding.violetView, binding.confettiContainer, 95, R.drawable.tw_ic_confeti_violet)
            greenConfetti = createConfetti(binding.greenView, binding.confettiContainer, 95, R.drawable.tw_ic_confeti_green)
            whiteConfetti = createConfetti(binding.whiteView, binding.confettiContainer, 105, R.drawable.tw_ic_confeti_white)
            redConfetti = createConfetti(binding.redView, binding.confettiContainer, 95, R.drawable.tw_ic_confeti_red)
            yellowConfetti = createConfetti(binding.yellowView, binding.confettiContainer, 100, R.drawable.tw_ic_confeti_yellow)
        }
    }

    /**
     * Returns null when the fragment is not attached. Otherwise the emitter is configured and
     * starts emitting from anchor at once, with max passed both to the constructor and to emit.
     */
    private fun createConfetti(anchor: View, container: ViewGroup, max: Int, drawable: Int): ConfettiEmitter? {
        return activity?.run {
            ConfettiEmitter(this, max, drawable, 8000, container)
                .setSpeedRange(0f, 0.1f, 0, 0)
                .setRotationSpeed(144f)
                .setScaleRange(0.1f, 0.25f)
                .setAcceleration(0.000017f, 90)
                .apply {
                    emit(anchor, max, AccelerateInterpolator(0.5f))
                }
        }

    }


    private fun onCloseClick(view: View?) {
        dismiss()
    }
}
