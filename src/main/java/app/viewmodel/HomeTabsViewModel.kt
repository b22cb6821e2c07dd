/*
 * An AndroidViewModel with nothing of its own beyond the Application.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class HomeTabsViewModel(application: Application) : AndroidViewModel(application)
