/*
 * Downloads one video into the cache directory and records where it lies. Nothing happens until
 * the returned Completable is subscribed, and the blocking OkHttp call then runs on the
 * subscribing thread. Bytes go to a .part file that is renamed only after the whole body is read,
 * so a file under the final name means a finished earlier download and the network is skipped.
 */
package app.media;

import android.content.Context;

import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.eventbus.FileDownloadingEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Completable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Saves a user's video in the app's cache, posting its progress as FileDownloadingEvent; the saved file becomes its local path. */
public final class VideoDownload {
    private VideoDownload() {
    }

    public static Completable save(Context context, UserVideo video) {
        return Completable.fromAction(() -> {
            File file = new File(context.getCacheDir(), "video_" + video.getId() + ".mp4");
            if (!file.exists()) {
                File part = new File(file.getPath() + ".part");
                Request request = new Request.Builder().url(UserVideo.getVideoUrl(video)).build();
                try (Response response = new OkHttpClient().newCall(request).execute(); OutputStream out = new FileOutputStream(part)) {
                    if (!response.isSuccessful()) {
                        throw new IOException("Download failed: HTTP " + response.code());
                    }
                    // contentLength() is -1 when the size is unknown, and progress then stays 0.
                    // With 2,000,000 bytes in total and 500,000 read, read * 100 / total gives 25;
                    // the long arithmetic keeps read * 100 from overflowing an int.
                    long total = response.body().contentLength(), read = 0;
                    InputStream in = response.body().byteStream();
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                        read += n;
                        EventBus.getDefault().post(new FileDownloadingEvent(video, total > 0 ? (int) (read * 100 / total) : 0));
                    }
                }
                if (!part.renameTo(file)) {
                    throw new IOException("Could not save " + file);
                }
            }
            // Reached for both fresh and already cached files, so on success the video points at
            // the cache copy.
            video.setLocalPath(file.getPath());
        });
    }
}
