/*
 * Hands a ViewModelProvider to an UploadState by writing its public field.
 */
package upload;

import androidx.lifecycle.ViewModelProvider;

public final class UploadStateInjector {
    public static void inject(UploadState instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
