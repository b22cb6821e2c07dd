/*
 * An empty AndroidViewModel tied to the application that adds no state.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class ApplicationViewModel(application: Application) : AndroidViewModel(application) {}
