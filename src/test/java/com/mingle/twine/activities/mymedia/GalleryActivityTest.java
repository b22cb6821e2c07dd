/*
 * Tests the gallery picker against a fake media store. The nested Media provider is registered
 * under the media authority and answers queries from the static rows table, which each test fills
 * before opening GalleryActivity. One test lists albums and media, picks an album and a photo, and
 * follows the preview back to the gallery's result. Another holds back the background loads and
 * runs them in reverse to check that the album picked last is what stays shown. A third checks
 * that a recreated gallery still opens the preview. Each test first removes any Rx io scheduler
 * override and resets RxAndroid's hooks, then polls with await until the loads land.
 */
package com.mingle.twine.activities.mymedia;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.gallery.ui.PhotoFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.home.MeTabTestBase;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest extends MeTabTestBase {
    /**
     * Shared between the provider and the tests; each row follows the COLUMNS order, and it is
     * read at query time, so it must be set before the gallery queries.
     */
    static Object[][] rows;

    /** The device's media store: rows of _id, mime_type, date_modified, bucket_id, bucket_display_name, _data. */
    public static class Media extends ContentProvider {
        /**
         * Order of the values in each row; a projection column is mapped to its value through
         * indexOf, so a column not listed here gives -1 and the row lookup throws.
         */
        static final List<String> COLUMNS = List.of("_id", "mime_type", "date_modified", "bucket_id", "bucket_display_name", "_data");

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor carries exactly the requested columns, in the requested order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                // A URI ending in digits asks for one item, so rows with another id are skipped; a
                // URI ending in /1 returns only the row whose id is 1.
                if (uri.getLastPathSegment().matches("\\d+") && ContentUris.parseId(uri) != (long) row[0]) continue;
                // Selection arguments are treated as a bucket filter: only the first one is
                // compared with bucket_id, so args of b1 return only the Camera row.
                if (args != null && !args[0].equals(row[3])) continue;
                Object[] out = new Object[projection.length];
                // Copies each requested column from the row by its position in COLUMNS.
                for (int i = 0; i < out.length; i++) out[i] = row[COLUMNS.indexOf(projection[i])];
                cursor.addRow(out);
            }
            return cursor;
        }

        /**
         * Only query has behaviour; creation reports success and the other methods return null or
         * zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void anAlbumOfTheDevicesMediaIsShownAndAPickedPhotoIsHandedBack() throws Exception {
        // A real file with a few bytes, so the picked photo has a path that exists.
        File photo = File.createTempFile("pic", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // One photo in bucket b1 and one video in bucket b2, so the albums are the all-media entry
        // plus two buckets, three in all.
        rows = new Object[][]{{1L, "image/jpeg", 20L, "b1", "Camera", photo.getPath()}, {2L, "video/mp4", 10L, "b2", "Movies", "/none.mp4"}};
        // Registers the provider under the media authority, so the gallery's media queries reach
        // it.
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        signUp("Mia");
        // Removes any io scheduler override and resets RxAndroid's hooks, so the gallery runs on
        // the library's default schedulers.
        RxJavaPlugins.setIoSchedulerHandler(null);
        RxAndroidPlugins.reset();
        GalleryActivity gallery = (GalleryActivity) Screens.follow(GalleryActivity.newIntent(RuntimeEnvironment.getApplication(), true, true, false));
        PhotoFragment fragment = (PhotoFragment) gallery.getSupportFragmentManager().findFragmentByTag("PhotoFragment");
        // The album list is the root view of a child fragment tagged javaClass.
        RecyclerView albums = (RecyclerView) fragment.getChildFragmentManager().findFragmentByTag("javaClass").getView();
        RecyclerView grid = gallery.findViewById(R.id.mediaGrid);
        // Waits until all three albums and both media items are loaded.
        await(() -> albums.getAdapter().getItemCount() == 3 && grid.getAdapter().getItemCount() == 2);
        for (RecyclerView list : new RecyclerView[]{albums, grid}) {
            // Measuring and laying out at 1080 by 1920 makes each RecyclerView create its child
            // views; without this, getChildAt and findViewHolderForAdapterPosition return null.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
        }
        // The first album is all media, labelled with its item count in brackets, 2 here.
        assertEquals(gallery.getString(R.string.tw_gallery_all_media) + " (2)", ((TextView) albums.getChildAt(0)).getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(android.view.View.GONE, gallery.findViewById(R.id.dragHandle).getVisibility()); // the gallery turns dragging off

        // Picking the second album is expected to narrow the grid to one item and name it Camera.
        albums.getChildAt(1).performClick();
        await(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("Camera", ((TextView) gallery.findViewById(R.id.albumName)).getText().toString());
        // Laid out again because the grid's content changed.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the photo starts the preview for a result, possibly after background work, hence
        // the wait.
        await(() -> shadowOf(gallery).peekNextStartedActivityForResult() != null);
        Intent preview = shadowOf(gallery).getNextStartedActivityForResult().intent;
        Activity previewScreen = Screens.follow(preview);
        previewScreen.findViewById(R.id.btnPreviewDone).performClick();
        // Hands the preview's own result code and intent back to the gallery, as the system would
        // when the preview finishes.
        shadowOf(gallery).receiveResult(preview, shadowOf(previewScreen).getResultCode(), shadowOf(previewScreen).getResultIntent());
        idle();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The gallery returns the file's path and a file name ending in .jpg.
        assertEquals(photo.getPath(), shadowOf(gallery).getResultIntent().getStringExtra("photo_path"));
        assertTrue(shadowOf(gallery).getResultIntent().getStringExtra("file_name").endsWith(".jpg"));
    }

    @Test
    public void theAlbumPickedLastIsShownWhicheverListLoadsLast() throws Exception {
        // The paths need not exist here, because only the album name and the grid count are
        // checked.
        rows = new Object[][]{{1L, "image/jpeg", 20L, "b1", "Camera", "/p.jpg"}, {2L, "video/mp4", 10L, "b2", "Movies", "/none.mp4"}};
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        signUp("Mia");
        RxJavaPlugins.setIoSchedulerHandler(null);
        RxAndroidPlugins.reset();
        // The lists are loaded when the test says, the album picked last first.
        List<Runnable> loads = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Replaces the architecture components' disk-IO executor so each disk-IO task is queued in
        // loads instead of run; the list is copy-on-write because tasks may be added from other
        // threads while the test reads it.
        androidx.arch.core.executor.ArchTaskExecutor.getInstance().setDelegate(new androidx.arch.core.executor.DefaultTaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                loads.add(runnable);
            }
        });
        try {
            GalleryActivity gallery = (GalleryActivity) Screens.follow(GalleryActivity.newIntent(RuntimeEnvironment.getApplication(), true, true, false));
            PhotoFragment fragment = (PhotoFragment) gallery.getSupportFragmentManager().findFragmentByTag("PhotoFragment");
            RecyclerView albums = (RecyclerView) fragment.getChildFragmentManager().findFragmentByTag("javaClass").getView();
            // Waits for the album list and for at least one queued load.
            await(() -> albums.getAdapter().getItemCount() == 3 && !loads.isEmpty());
            albums.measure(0, 0);
            albums.layout(0, 0, 1080, 1920);
            // Picks the second album before any queued load has run.
            albums.getChildAt(1).performClick();
            idle();
            // Runs the queued loads newest first, so the load for the earlier selection finishes
            // last; the album shown must still be the one picked.
            for (int i = loads.size() - 1; i >= 0; i--) loads.get(i).run();
            RecyclerView grid = gallery.findViewById(R.id.mediaGrid);
            await(() -> grid.getAdapter().getItemCount() > 0);
            // Gives background deliveries that are still in flight time to arrive before the final
            // idle.
            Thread.sleep(300);
            idle();
            assertEquals("Camera", ((TextView) gallery.findViewById(R.id.albumName)).getText().toString());
            // One item, which is the Camera album's photo and not the all-media list.
            assertEquals(1, grid.getAdapter().getItemCount());
        } finally {
            // Restores the default executor even when an assertion fails, so later tests run
            // disk-IO tasks normally.
            androidx.arch.core.executor.ArchTaskExecutor.getInstance().setDelegate(null);
        }
    }

    @Test
    public void aRecreatedGalleryStillOpensThePreview() throws Exception {
        File photo = File.createTempFile("pic", ".jpg");
        rows = new Object[][]{{1L, "image/jpeg", 20L, "b1", "Camera", photo.getPath()}};
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        signUp("Mia");
        RxJavaPlugins.setIoSchedulerHandler(null);
        RxAndroidPlugins.reset();
        // setup followed by recreate puts the activity through a recreation before the grid is
        // used.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, GalleryActivity.newIntent(RuntimeEnvironment.getApplication(), true, true, false))
                .setup().recreate().get();
        RecyclerView grid = gallery.findViewById(R.id.mediaGrid);
        // Right after recreation the adapter may not exist yet, hence the null check.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Passes once the recreated gallery has started the preview for a result.
        await(() -> shadowOf(gallery).peekNextStartedActivityForResult() != null);
    }
}
