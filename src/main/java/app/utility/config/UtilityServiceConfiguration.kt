/*
 * Holds two Long config times, each defaulting to 0.
 */
package app.utility.config

data class UtilityServiceConfiguration(

    val initialConfigTime: Long = 0,

    val lastUpdateConfigTime: Long = 0
)
