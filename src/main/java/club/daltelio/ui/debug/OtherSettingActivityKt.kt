/*
 * Preference keys for the coordinates that the debug screen loads and saves.
 */
package club.daltelio.ui.debug

internal const val LATITUDE = "latitude"

internal const val LONGITUDE = "longitude"
