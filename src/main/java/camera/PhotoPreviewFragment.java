/*
 * Shows one captured item full screen with Cancel and OK buttons, built in code. The uri and
 * auto_delete values travel in the arguments, so they survive recreation and setUri can change
 * them later. OK resolves the Uri to a file path on an I/O thread and hands it to CameraActivity
 * through returnResult. Cancel pops the back stack or shows the camera fragment again. Subclasses
 * made through withArgs can replace createMediaView, showMedia and returnResult to show and return
 * another kind of media.
 */
package camera;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.mymedia.CameraActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.helpers.FileProviderHelper;
import app.util.ImageLoader;
import app.util.ViewUtils;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Shows a captured photo: OK returns it from the camera screen, Cancel goes back to the camera. */
public class PhotoPreviewFragment extends Fragment {
    /**
     * Null until onCreateView runs, so setUri only redraws once the view exists.
     */
    protected View mediaView;

    public static PhotoPreviewFragment newInstance(Uri uri, boolean enableAutoDelete) {
        return withArgs(new PhotoPreviewFragment(), uri, enableAutoDelete);
    }

    /**
     * Generic, so a subclass instance gets the same argument keys and comes back with its own
     * type.
     */
    static <T extends PhotoPreviewFragment> T withArgs(T fragment, Uri uri, boolean enableAutoDelete) {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        args.putBoolean("auto_delete", enableAutoDelete);
        fragment.setArguments(args);
        return fragment;
    }

    public void setUri(Uri uri) {
        // Written into the arguments, so getUri() and any recreated fragment see the new Uri.
        requireArguments().putParcelable("uri", uri);
        if (mediaView != null) showMedia(mediaView, uri);
    }

    protected Uri getUri() {
        return requireArguments().getParcelable("uri");
    }

    /** True: nothing to do here, the screen may go back. */
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(Color.BLACK);
        // A clickable root consumes touches, so they don't reach views underneath, such as the
        // camera buttons.
        root.setClickable(true);
        mediaView = createMediaView(requireContext());
        root.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setGravity(Gravity.CENTER);
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Buttons are added in order, so Cancel sits left of OK.
        addButton(buttons, android.R.string.cancel, v -> retake());
        addButton(buttons, R.string.tw_ok, v -> use());
        showMedia(mediaView, getUri());
        return root;
    }

    private void addButton(LinearLayout parent, int text, View.OnClickListener listener) {
        Button button = new Button(requireContext());
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    protected View createMediaView(Context context) {
        return new ImageView(context);
    }

    protected void showMedia(View view, Uri uri) {
        // The cast needs createMediaView to return an ImageView; a subclass that changes one must
        // change the other.
        ImageLoader.with(this).load(uri).into((ImageView) view);
    }

    protected void returnResult(CameraActivity activity, String path, boolean autoDelete) {
        // A fresh .jpg file name is generated for each result; path and autoDelete are passed
        // through unchanged.
        activity.returnPhotoResult(ViewUtils.generateFileName() + ".jpg", path, autoDelete);
    }

    private void use() {
        // The application context is captured, so the background work holds no reference to the
        // fragment or activity.
        Context context = requireContext().getApplicationContext();
        Uri uri = getUri();
        // Path lookup runs on the I/O scheduler and the result arrives on the main thread.
        // AutoDispose drops it if the fragment's lifecycle ends first, and errors are only
        // printed.
        Single.fromCallable(() -> FileProviderHelper.getPath(context, uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(path -> returnResult((CameraActivity) requireActivity(), path,
                        requireArguments().getBoolean("auto_delete")), Throwable::printStackTrace);
    }

    /** Back to the camera: the transaction that opened this is undone, or (none kept) reversed here. */
    private void retake() {
        FragmentManager fm = getParentFragmentManager();
        // When this fragment was added through the back stack, popping restores the camera as it
        // was.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }
        // The camera fragment is looked up by its class name used as the tag.
        Fragment camera = fm.findFragmentByTag(CameraFragment.class.getName());
        if (camera == null) {
            // With no camera fragment to return to, the whole activity is closed.
            requireActivity().finish();
        } else {
            fm.beginTransaction().remove(this).show(camera).commit();
        }
    }
}
