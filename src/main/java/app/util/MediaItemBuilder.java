package app.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

/** Media items for the app's ExoPlayer screens: local files and http(s) videos alike. */
public final class MediaItemBuilder {

    public static MediaItem fromUri(Context context, Uri uri) {
        return MediaItem.fromUri(uri);
    }

    public static MediaItem build(Context context, Uri uri) {
        return fromUri(context, uri);
    }

    public static MediaItem fromLocalFile(Context context, Uri uri) {
        return fromUri(context, uri);
    }

    public static MediaItem fromRemoteUri(Uri uri) {
        return MediaItem.fromUri(uri);
    }

    /** A progressive source that reads the uri through a data source of the context. */
    public static MediaSource create(Context context, Uri uri) {
        return new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(context))
                .createMediaSource(MediaItem.fromUri(uri));
    }
}
