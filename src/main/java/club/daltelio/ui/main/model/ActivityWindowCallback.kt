/*
 * Wraps a single string payload as an immutable value object.
 */
package club.daltelio.ui.main.model

data class ActivityWindowCallback(val data: String)
