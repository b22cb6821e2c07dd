package app.firebase

/**
 * Scope marker for extension functions related to FirebaseApp.
 */
object AppScope
