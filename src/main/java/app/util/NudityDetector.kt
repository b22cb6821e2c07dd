package app.util

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream

/**
 * Flags a photo whose share of skin-toned pixels reaches the threshold; the callback gets the
 * verdict, that share and the photo as JPEG bytes, on the main thread (it may show a warning).
 */
object NudityDetector {

    fun detect(bitmap: Bitmap, threshold: Float, callback: (Boolean, Float?, ByteArray?) -> Unit) {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val score = if (pixels.isEmpty()) 0f else pixels.count { isSkin(it) }.toFloat() / pixels.size
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        Handler(Looper.getMainLooper()).post { callback(score >= threshold, score, jpeg) }
    }

    // The RGB skin rule of Kovac et al. (uniform daylight).
    private fun isSkin(color: Int): Boolean {
        val r = color shr 16 and 0xff
        val g = color shr 8 and 0xff
        val b = color and 0xff
        return r > 95 && g > 40 && b > 20 && maxOf(r, g, b) - minOf(r, g, b) > 15 && Math.abs(r - g) > 15 && r > g && r > b
    }
}
