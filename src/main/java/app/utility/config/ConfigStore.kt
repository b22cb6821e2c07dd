package app.utility.config

/**
 * Config values by key.
 */
class ConfigStore : HashMap<String, Any>()
