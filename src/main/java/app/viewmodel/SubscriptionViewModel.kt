/*
 * An AndroidViewModel holding nothing beyond the Application it is given.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class SubscriptionViewModel(application: Application) : AndroidViewModel(application)
