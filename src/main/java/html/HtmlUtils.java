package html;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

/** Message text with its HTML tags applied as styles. */
public final class HtmlUtils {

    /** compact: blocks are split by one line break instead of two. */
    public static Spanned fromHtml(String html, boolean compact) {
        return HtmlCompat.fromHtml(html, compact ? HtmlCompat.FROM_HTML_MODE_COMPACT : HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
