/*
 * Callbacks a share flow uses to report failure, start, dismissal and image saving.
 */
package club.daltelio.ui.share.view

interface ShareListener {
    fun onShareFailed(code: Int, err: String)

    fun onShareStart()

    fun onShareDismiss()

    fun onSaveImage()
}
