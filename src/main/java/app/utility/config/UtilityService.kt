/*
 * Process-wide singleton holding an eagerly created ConfigStore and a UtilityServiceClient built
 * only on first access. applyConfiguration forwards to the client, creating it if needed.
 * clearConfig empties the store and leaves the client untouched.
 */
package app.utility.config

class UtilityService {
    companion object Factory {
        @JvmStatic
        fun getInstance(): UtilityService = instance

        @Volatile
        private var instance: UtilityService = UtilityService()
    }

    /**
     * The default lazy mode is synchronized, so concurrent first calls create one client.
     */
    private val clientLazy: Lazy<UtilityServiceClient> = lazy(ServiceProvider)

    val client: UtilityServiceClient by clientLazy

    private val configStore = ConfigStore()

    val configStoreValue get() = configStore

    fun clearConfig() {
        configStore.clear()
    }

    fun applyConfiguration(configuration: UtilityServiceConfiguration) {
        client.updateConfiguration(configuration)
    }

    private object ServiceProvider : () -> UtilityServiceClient {
        override fun invoke() = UtilityServiceClient()
    }
}
