/*
 * Immutable pair of two nullable strings, compared by value.
 */
package club.daltelio.rn.update.model

data class BundleConfig(val rnAndroidConfig: String?, val rn: String?)
