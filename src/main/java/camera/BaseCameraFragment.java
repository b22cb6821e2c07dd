package camera;

import androidx.fragment.app.Fragment;

import com.mingle.twine.activities.mymedia.CameraActivity;

/** A fragment of the camera screen: captures on the hardware key and is stopped with the screen. */
public abstract class BaseCameraFragment extends Fragment {

    public abstract void takePicture();

    /** Ends a recording in progress: handed to the screen when deliver is true, else dropped. */
    public abstract void stop(boolean deliver);

    public void shutdown() {
        stop(false);
    }

    protected CameraActivity getCameraActivity() {
        return (CameraActivity) requireActivity();
    }
}
