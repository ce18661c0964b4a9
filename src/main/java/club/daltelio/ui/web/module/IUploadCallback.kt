/*
 * Two no-argument hooks, one for completion and one for cancellation.
 */
package club.daltelio.ui.web.module

interface IUploadCallback {
    fun onComplete()
    fun onCancel()
}
