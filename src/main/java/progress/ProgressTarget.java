/*
 * Reports download progress for Glide image loads. setModel installs, once per process, an OkHttp
 * loader for every GlideUrl, and registers this target in a static map keyed by the model's string
 * form. Each Fetcher finds its target by url and wraps the response stream to count bytes. It
 * posts each count to the main thread, where progress() throttles it into onDownloadProgress or
 * onDownloadCompleted. Glide's Target calls pass through to the wrapped target; a ready, failed or
 * cleared load also unregisters the target and calls onLoadFinished.
 */
package progress;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Wraps a Glide target and tells its hooks how the download of the model (an http url) goes. Glide's
 * network loads go through OkHttp here, counting the bytes read for the target registered by setModel.
 */
public abstract class ProgressTarget<T, Z> implements Target<Z> {
    /**
     * Keys are String.valueOf(model), which must equal the url string Glide requests for the
     * lookup in loadData to match. A second target set to the same url replaces the first.
     */
    private static final Map<String, ProgressTarget<?, ?>> TARGETS = new ConcurrentHashMap<>();
    /**
     * Byte counts arrive on Glide's loading thread and are posted here, so the hooks run on the
     * main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside the synchronized install.
     */
    private static boolean installed;

    private final Target<Z> target;
    private T model;
    /**
     * Starting at -1 lets a first report of 0% pass a granularity of 1, since 0 - (-1) = 1.
     */
    private float lastPercent = -1;

    public ProgressTarget(Target<Z> target) {
        this.target = target;
    }

    /** Smallest change of the percentage that is reported. */
    public float getProgressGranularity() {
        return 1f;
    }

    /**
     * The old model's entry is removed before the new one is added, so a reused target stops
     * getting progress for its previous url. A null model only unregisters.
     */
    public void setModel(Context context, T model) {
        install(context);
        forget();
        this.model = model;
        if (model != null) TARGETS.put(String.valueOf(model), this);
    }

    protected abstract void onLoadStarted();

    protected abstract void onLoadFinished();

    protected abstract void onDownloadCompleted();

    protected abstract void onDownloadProgress(long bytesRead, long totalBytes);

    private void forget() {
        if (model != null) TARGETS.remove(String.valueOf(model));
    }

    private void progress(long read, long total) {
        // For example, 512 of 2048 bytes gives 25.0. An unknown length (-1) or 0 gives 0, and then
        // only completion is reported.
        float percent = total > 0 ? 100f * read / total : 0;
        // A count of -1 marks the end of the stream, set by the Fetcher's stream, so completion
        // fires whatever the total.
        if (read < 0) {
            onDownloadCompleted();
        } else if (total > 0 && (percent - lastPercent >= getProgressGranularity() || read == total)) {
            lastPercent = percent;
            onDownloadProgress(read, total);
        }
    }

    private void finished() {
        forget();
        onLoadFinished();
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // Reset so a restarted load reports again from its first bytes.
        lastPercent = -1;
        target.onLoadStarted(placeholder);
        onLoadStarted();
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        target.onLoadFailed(errorDrawable);
        finished();
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        target.onResourceReady(resource, transition);
        finished();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        target.onLoadCleared(placeholder);
        finished();
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        target.getSize(cb);
    }

    @Override
    public void removeCallback(SizeReadyCallback cb) {
        target.removeCallback(cb);
    }

    @Override
    public void setRequest(Request request) {
        target.setRequest(request);
    }

    @Override
    public Request getRequest() {
        return target.getRequest();
    }

    @Override
    public void onStart() {
        target.onStart();
    }

    @Override
    public void onStop() {
        target.onStop();
    }

    @Override
    public void onDestroy() {
        target.onDestroy();
    }

    /**
     * Only the first call replaces Glide's GlideUrl-to-InputStream loader; later calls return at
     * once, whatever context they pass. All fetchers share the one OkHttpClient.
     */
    private static synchronized void install(Context context) {
        if (installed) return;
        installed = true;
        OkHttpClient client = new OkHttpClient();
        Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
                        // A new Fetcher for each load, since it holds that load's call and
                        // response.
                        return new LoadData<>(url, new Fetcher(client, url));
                    }

                    @Override
                    public boolean handles(GlideUrl url) {
                        // Claims every GlideUrl, so all network image loads go through the
                        // counting fetcher.
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    private static class Fetcher implements DataFetcher<InputStream> {
        private final OkHttpClient client;
        private final GlideUrl url;
        /**
         * Volatile because cancel can run on a different thread from loadData.
         */
        private volatile Call call;
        private Response response;

        Fetcher(OkHttpClient client, GlideUrl url) {
            this.client = client;
            this.url = url;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            // Glide's headers for the url are copied onto the OkHttp request.
            okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(url.toStringUrl());
            for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
            call = client.newCall(request.build());
            try {
                // A blocking call, made on the thread Glide runs loadData on.
                response = call.execute();
                // Glide's HttpException is an IOException, so a non-2xx status reaches
                // onLoadFailed through the catch below.
                if (!response.isSuccessful()) throw new HttpException(response.message(), response.code());
                // OkHttp returns -1 when the length is unknown, which progress() treats as having
                // no total.
                long total = response.body().contentLength();
                // Looked up once per load. With no registered target, the stream is read without
                // reports.
                ProgressTarget<?, ?> target = TARGETS.get(url.toStringUrl());
                callback.onDataReady(new FilterInputStream(response.body().byteStream()) {
                    long read;

                    @Override
                    public int read(byte[] buffer, int offset, int count) throws IOException {
                        int n = super.read(buffer, offset, count);
                        // A running total: reads of 4096 and then 1000 bytes give 4096 and 5096,
                        // and the end of the stream gives -1.
                        read = n < 0 ? -1 : read + n;
                        // Copied to a final local, because the lambda runs later and the field
                        // keeps changing.
                        long now = read;
                        if (target != null) MAIN.post(() -> target.progress(now, total));
                        return n;
                    }
                });
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            // Closes the response and its body stream once Glide has finished with the data.
            if (response != null) response.close();
        }

        @Override
        public void cancel() {
            // The volatile field is read once, so the null check and the cancel act on the same
            // call.
            Call c = call;
            if (c != null) c.cancel();
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
