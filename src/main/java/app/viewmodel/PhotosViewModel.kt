/*
 * An AndroidViewModel with no members of its own; it takes an Application and a UserManager.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.user.UserManager

class PhotosViewModel(application: Application, userRepository: UserManager) : AndroidViewModel(application)
