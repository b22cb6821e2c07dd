/*
 * Adds a sample photo to the camera screen so the user sees the picture they are to take.
 * newInstance stores the photo's URL in the fragment arguments, and onCreateView reads it back and
 * loads it into an image view that fills the root.
 */
package camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.ImageLoader;

/** The photo camera with a sample photo over it, showing the picture the user is to take. */
public class SamplePhotoFragment extends CameraFragment {

    public static SamplePhotoFragment newInstance(String samplePhotoUrl) {
        SamplePhotoFragment fragment = new SamplePhotoFragment();
        // The sample URL goes into the same Bundle that CameraFragment's args builds, so it
        // survives the fragment being recreated.
        Bundle args = args(true, false, false, false);
        args.putString("sample_photo", samplePhotoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires CameraFragment's root view to be a FrameLayout; any other root throws
        // ClassCastException here.
        FrameLayout root = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);
        ImageView sample = new ImageView(requireContext());
        sample.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Index 0 makes the sample the root's first child, so it is drawn before every view super
        // added.
        root.addView(sample, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader.with(this).load(requireArguments().getString("sample_photo")).into(sample);
        return root;
    }
}
