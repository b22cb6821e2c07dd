/*
 * Callbacks for opening, closing and attaching the sticker view, setting its visibility, picking a
 * GIF, entering text, pressing back and updating input bar data; isShowing is the only one that
 * returns a value.
 */
package app.sticker;

import android.view.View;

import com.mingle.sticker.models.GiphyData;
import com.mingle.sticker.models.InputBarData;

/**
 * Callbacks of the sticker and GIF input bar.
 * */
public interface StickerListener {
    void onOpen();
    void onClose();
    void onViewAttached(View stickerView);
    boolean isShowing();

    void onGifSelected(GiphyData gifData);
    void onBackPressed();
    void onTextEntered(String text);
    void onInputBarUpdated(InputBarData inputObject);
    void setVisible(boolean isVisible);
}
