/*
 * Mutable holder for a failure, with retryCount starting at 1.
 */
package club.daltelio.rn.update.event

class BundleFailEvent {
    companion object

    var retryCount = 1
    var errorMessage: String? = null
}
