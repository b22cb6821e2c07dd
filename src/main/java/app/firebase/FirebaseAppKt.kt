package app.firebase

import app.firebase.FirebaseApp

/**
 * Abstract access to the default FirebaseApp instance.
 */
fun AppScope.getFirebaseApp(): FirebaseApp {
    // Every call returns the default instance from getInstance.
    return FirebaseApp.getInstance()
}
