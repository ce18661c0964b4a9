/*
 * Runs a full-screen avatar flow. Confirm opens the album route, and the first chosen photo is
 * cropped in CropImageActivity. The crop is then decoded with maxWidth and compressQuality, saved
 * to avatar_temp.jpg and handed to the presenter to upload. onUploadSuccess and onUploadFailed
 * notify the optional IUploadCallback with onComplete or onCancel, hide the progress and dismiss
 * the dialog. Both activity results arrive through AvoidOnResult, which needs the host context to
 * be a BaseActivity.
 */
package club.daltelio.ui.sns.avatar

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.rx.activityresult.AvoidOnResult
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.BaseMVPDialogFragment
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.ui.album.model.PhotoInfo
import club.daltelio.ui.web.module.IUploadCallback
import club.daltelio.utils.ImageUtils
import java.io.File

class UploadAvatarDialogFragment : BaseMVPDialogFragment<UploadAvatarContract.Presenter>(),
    UploadAvatarContract.View {
    /**
     * May be null; if setUploadCallback is never called, the outcome reaches no caller.
     */
    private var uploadCallback: IUploadCallback? = null
    /**
     * Both values are passed to ImageUtils.decodeSampledBitmap. onCreate replaces them from the
     * arguments when there are any.
     */
    private var maxWidth = 640
    private var compressQuality = 90
    override fun createPresenter(): UploadAvatarContract.Presenter {
        return UploadAvatarPresenter(this)
    }

    fun setUploadCallback(uploadCallback: IUploadCallback?) {
        this.uploadCallback = uploadCallback
    }

    /**
     * Reached on an empty album pick, a crop with no result URI, or any Rx error, and also through
     * the View contract. The isAlive and isAdded check keeps dismiss from running on a fragment
     * that has already gone.
     */
    override fun onUploadFailed() {
        if (uploadCallback != null) {
            uploadCallback!!.onCancel()
        }
        hideLoading()
        if (isAlive && isAdded) {
            dismiss()
        }
    }

    override fun setLayoutResId(layoutResId: Int) {}
    override fun getLayoutResId(): Int {
        return R.layout.fragment_upload_avatar
    }

    override fun getWebView(): BaseWebView? {
        return null
    }

    override fun getPageId(): Int = 0

    override fun initTrace() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Unlike the failure path, dismiss is wrapped here, so an exception such as dismissing after
     * state has been saved is logged instead of thrown.
     */
    override fun onUploadSuccess() {
        if (uploadCallback != null) {
            uploadCallback!!.onComplete()
        }
        hideLoading()
        if (isAlive && isAdded) {
            try {
                dismiss()
            } catch (e: Exception) {
                ActionLog.log("uploada_suc", e.message)
                e.printStackTrace()
            }
        }
    }

    override fun initView() {
        super.initView()
        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.confirm).setOnClickListener {
            pickPhoto()
        }
    }

    @SuppressLint("CheckResult")
    private fun pickPhoto(){
        val intent = RouterManager.buildIntent(context, Uri.parse(RouterUrlProvider.albumUrl(1)))
        // 97 is the request code used for the forwarded activity result
        AvoidOnResult(context as BaseActivity).startForResult(intent, 97)
            .subscribe({
                // The album result carries a "photos" list of PhotoInfo. A null or empty list
                // counts as failure, and only the first entry is used.
                val list: ArrayList<PhotoInfo>? = it.data?.getParcelableArrayListExtra("photos")
                if (list == null || list.isEmpty()) {
                    onUploadFailed()
                    return@subscribe
                }
                val file = list[0].path
                // An empty path fires neither callback and leaves the dialog open with the album
                // choice dismissed.
                if(!TextUtils.isEmpty(file)){
                    val uri = Uri.fromFile(File(file))
                    openCropPage(uri)
                }
            },{
                ActionLog.log("uploada_select", it.message)
                onUploadFailed()
            })
    }

    @SuppressLint("CheckResult")
    private fun openCropPage(uri: Uri) {
        // The file URI string becomes part of the crop route URL built by RouterUrlProvider, and
        // the same request code 97 is reused.
        val intent = RouterManager.buildIntent(context, Uri.parse(RouterUrlProvider.cropImageUrl(uri.toString())))
        AvoidOnResult(context as BaseActivity).startForResult(intent, 97)
            .subscribe({
                // This reads the Uri that CropImageActivity put under "uri". A cancelled crop
                // sends no intent, so data is null and the flow fails.
                val data: Uri? = it.data?.getParcelableExtra<Uri?>("uri")
                // Loading is shown before the null check, so on the failure path hideLoading then
                // hides the progress again.
                showLoading()
                if (data != null) {
                    compressAndUpload(data)
                } else {
                    onUploadFailed()
                }
            },{
                ActionLog.log("uploada_open", it.message)
                onUploadFailed()
            })
    }

    private fun compressAndUpload(data: Uri) {
        // The same avatar_temp.jpg in the cache directory is reused, so each upload overwrites the
        // previous file before the presenter reads it.
        val bitmap = ImageUtils.decodeSampledBitmap(context, data, maxWidth, compressQuality)
        val file = File(context!!.cacheDir, "avatar_temp.jpg")
        ImageUtils.saveBitmap(file, bitmap)
        presenter.uploadFile(file)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            // Sizes the window to match parent in both directions so the dialog covers the whole
            // screen each time it starts.
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is created, for the full-screen theme to
        // apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenUploadAvatarDialog)
        val arg = arguments
        if (arg != null) {
            // A missing key falls back to the same default as the field; for example, with no
            // "compress" entry the quality stays at 90.
            maxWidth = arg.getInt("max_width", 640)
            compressQuality = arg.getInt("compress", 90)
        }
    }

    private fun showLoading() {
        // Posted to the main thread so any thread can call it. view is null once the view is
        // destroyed, so each lookup is null-safe.
        ThreadUtils.runOnMainThread {
            view?.findViewById<RelativeLayout>(R.id.avatar_dialog)?.visibility = View.GONE
            view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
        }
    }

    /**
     * The dialog content is left hidden as well; the caller then dismisses the dialog.
     */
    private fun hideLoading() {
        ThreadUtils.runOnMainThread {
            view?.findViewById<RelativeLayout>(R.id.avatar_dialog)?.visibility = View.GONE
            view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
        }
    }

    companion object {
        private val TAG = UploadAvatarDialogFragment::class.java.simpleName
        fun getTag(): String {
            return TAG
        }
        /**
         * Stores the two values under the "max_width" and "compress" keys that onCreate reads
         * back.
         */
        fun newInstance(maxWidth: Int, compress: Int): UploadAvatarDialogFragment {
            val args = Bundle()
            args.putInt("max_width", maxWidth)
            args.putInt("compress", compress)
            val fragment = UploadAvatarDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
