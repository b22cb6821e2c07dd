package app.firebase

import com.google.firebase.FirebaseApp

/**
 * Abstract access to the default FirebaseApp instance.
 */
fun AppScope.getFirebaseApp(): FirebaseApp {
    // Every call returns the default instance from getInstance.
    return FirebaseApp.getInstance()
}
