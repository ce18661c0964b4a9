/*
 * Plays a VideoInfo in a full-screen dialog with no title, and closes the dialog when the player's
 * callback fires. Each call to show builds a new dialog and a new PreviewVideoView, and stores
 * them in the fields that onDismiss later uses.
 */
package club.daltelio.ui.sns.publish.dialogs

import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import club.daltelio.baselibrary.widget.CustomDialog
import club.daltelio.ui.sns.publish.views.PreviewVideoView
import club.daltelio.ui.video.model.VideoInfo

class PreviewVideoDialog {
    private var dialog: CustomDialog? = null
    private var previewView: PreviewVideoView? = null

    /**
     * Closes the dialog and stops playback together, so the preview never keeps playing behind a
     * closed dialog.
     */
    private fun onDismiss() {
        dialog?.dismiss()
        previewView?.stopPreview()
    }

    fun show(context: Context, videoInfo: VideoInfo) {
        dialog = CustomDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        previewView = PreviewVideoView(context)
        //设置无标题
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //设置全屏
        dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The no-title feature was requested above, before content is set, because Android rejects
        // feature requests once content exists.
        dialog?.setContentView(previewView!!)
        dialog?.show()
        previewView?.play(videoInfo) {
            onDismiss()
        }
    }
}
