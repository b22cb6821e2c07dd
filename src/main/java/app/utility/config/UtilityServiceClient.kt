/*
 * Keeps the last configuration passed to updateConfiguration; it reads null before the first call.
 */
package app.utility.config

class UtilityServiceClient {
    var configuration: UtilityServiceConfiguration? = null
        private set

    fun updateConfiguration(configuration: UtilityServiceConfiguration) {
        this.configuration = configuration
    }
}
