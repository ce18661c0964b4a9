/*
 * Uploads an avatar image in three chained steps: it asks the server for a pre-signed upload
 * target using the file's MD5, size and type, sends the file to that URL in the background, then
 * reports the stored remote path back to the server. Each step starts only from the success
 * callback of the step before. Failure at any stage ends the chain with view.onUploadFailed(), and
 * upload progress is ignored.
 */
package club.daltelio.ui.sns.avatar

import android.annotation.SuppressLint
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.statistic.model.EmptyResponse
import club.daltelio.ui.sns.avatar.model.PreSign
import club.daltelio.ui.sns.publish.presenters.UploadVideo
import club.daltelio.utils.MDFive
import com.blankj.utilcode.util.CloseUtils
import java.io.File
import java.io.FileInputStream

class UploadAvatarPresenter(view: UploadAvatarContract.View) : BasePresenter<UploadAvatarContract.View>(view), UploadAvatarContract.Presenter {
    /**
     * 计算文件的md5值
     */
    private fun computeMd5(file: File): String {
        // Reads the whole file through MDFive; on any exception it returns an empty string, and
        // that value is still sent as fileMd5.
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(file)
            return MDFive.md5ForStream(inputStream)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            CloseUtils.closeIO(inputStream)
        }
        return ""
    }

    private fun uploadVideo(uploadUrl: String, remotePath: String, file: File) {
        UploadVideo.uploadInBackground(uploadUrl, file, object : UploadVideo.IUploadVideoListener {
            override fun onProgress(progress: Int) {
            }

            override fun onSuccess() {
                // The server is told the remotePath from the pre-sign reply, not the upload URL
                // the bytes went to.
                submitAvatarUrl(remotePath)
            }

            override fun onError() {
                view.onUploadFailed()
            }
        })
    }

    @SuppressLint("CheckResult")
    fun submitAvatarUrl(uri: String) {
        val param: MutableMap<String, Any> = HashMap()
        param["url"] = uri
        // The subscription is not stored; success shows onUploadSuccess and any error message ends
        // in onUploadFailed.
        BaseRetrofit.createService(UploadAvatarApi::class.java).uploadAvatar(param).subscribe(object : NetObserver<EmptyResponse>() {
            override fun onSuccess(emptyResponse: EmptyResponse?) {
                view.onUploadSuccess()
            }

            override fun onErrorMessage(msg: String) {
                view.onUploadFailed()
            }
        })
    }

    @SuppressLint("CheckResult")
    override fun uploadFile(file: File) {
        val param: MutableMap<String, Any> = HashMap()
        param["bizType"] = "avatar"
        // The MD5 is computed synchronously on the calling thread before the request is built, so
        // a large file delays the call.
        param["fileMd5"] = computeMd5(file)
        param["fileSize"] = file.length()
        // The type is fixed to image/jpeg whatever the file actually contains.
        param["fileType"] = "image/jpeg"
        BaseRetrofit.createService(UploadAvatarApi::class.java).preSign(param).subscribe(object : NetObserver<PreSign>() {
            override fun onSuccess(preSign: PreSign?) {
                // A null reply or an empty uploadUrl counts as failure; remotePath is not checked.
                if (preSign == null || preSign.uploadUrl.length <= 0) {
                    view.onUploadFailed()
                } else {
                    uploadVideo(preSign.uploadUrl, preSign.remotePath, file)
                }
            }

            override fun onErrorMessage(msg: String) {
                view.onUploadFailed()
            }
        })
    }

}
