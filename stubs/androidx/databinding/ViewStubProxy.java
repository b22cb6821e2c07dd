// Stands in for AndroidX data binding's ViewStubProxy (not served): a layout's ViewStub until it inflates.
package androidx.databinding;

import android.view.ViewStub;

public class ViewStubProxy {
    private ViewStub mViewStub;

    public ViewStubProxy(ViewStub viewStub) {
        mViewStub = viewStub;
        viewStub.setOnInflateListener((stub, inflated) -> mViewStub = null);
    }

    /** Null once the stub has inflated. */
    public ViewStub getViewStub() {
        return mViewStub;
    }
}
