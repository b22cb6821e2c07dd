/*
 * Counts image loads down to one ready step. loadImages sets pending to the number of URLs and
 * starts one Glide load per URL into a CustomTarget. The target counts success and failure alike
 * and ignores clears. When the count reaches zero, onReady runs, so setOnReady must be called
 * before the last load ends.
 */
package utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/** Runs its ready step on the main thread once the given images are in Glide's cache, loaded or failed. */
public class DeferredAction {
    private Runnable onReady;
    private int pending;

    public void setOnReady(Runnable onReady) {
        this.onReady = onReady;
    }

    public void loadImage(Context context, String url) {
        loadImages(context, url);
    }

    public void loadImages(Context context, String... urls) {
        // With no URLs the count is zero and no load starts, so done never runs and onReady is
        // never called.
        pending = urls.length;
        for (String url : urls) {
            Glide.with(context).load(url).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    done();
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    done();
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    private void done() {
        // The count is decremented before the comparison. With two URLs it goes 2 to 1 (no run),
        // then 1 to 0 (run).
        if (--pending == 0 && onReady != null) {
            onReady.run();
        }
    }
}
