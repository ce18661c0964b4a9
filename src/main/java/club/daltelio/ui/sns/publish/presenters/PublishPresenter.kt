/*
 * Publishes a post with images or with one video, driving each step through server calls and S3
 * uploads. For images, publish writes each bitmap to an app-private JPEG, hashes the files, asks
 * the server for temporary S3 credentials, uploads every file, and once all uploads report back
 * sends the post with the uploaded paths, then deletes the local copies. For video, publishVideo
 * asks for confirmation when not on Wi-Fi, sends the file's MD5 and metadata to get an upload URL,
 * uploads only if the server reports the file as new, and then posts with the returned vid. Server
 * and upload failures end in showPublishError, and an accepted post ends in finishPublish. content
 * and cancelled are the shared state read at the final post step.
 */
package club.daltelio.ui.sns.publish.presenters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import club.daltelio.R
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.utils.NetWorkUtils
import club.daltelio.ui.album.model.BitmapInfo
import club.daltelio.ui.sns.publish.dataservice.IPublishDataService
import club.daltelio.ui.sns.publish.models.ImageInfo
import club.daltelio.ui.sns.publish.models.PreSignResponse
import club.daltelio.ui.sns.publish.models.TokenInfo
import club.daltelio.ui.sns.publish.models.TokenResponse
import club.daltelio.ui.sns.publish.view.IPublishActivityInterface
import club.daltelio.ui.video.model.VideoInfo
import club.daltelio.utils.DialogHelper
import club.daltelio.utils.FileUtil
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import java.io.File
import java.io.FileOutputStream

class PublishPresenter(var context: Activity, var publishActivityInterface: IPublishActivityInterface) : IPublishPresenter {
    /**
     * Post text, stored by publish or publishVideo and read only when the final publish request is
     * built.
     */
    private var content = ""
    //为true时不再发起发布请求
    private var cancelled = false

    /**
     * Token step of the image flow: a 200 response body is cast to TokenResponse and its
     * credentials start the uploads; any other code ends the publish with an error.
     */
    private fun onImageTokenResponse(imageInfoList: ArrayList<ImageInfo>, it: BaseResponse<*>) {
        if (it.code == 200) {
            uploadImages(context, (it.body as TokenResponse).tokenInfo, imageInfoList)
        } else {
            publishActivityInterface.showPublishError()
        }
    }

    private fun onImagesTokenError(it: Throwable) {
        publishActivityInterface.showPublishError()
    }

    /**
     * Runs after the server accepted the post; deletes the file at each ImageInfo.filePath, the
     * paths toImageInfos took from imagePath.
     */
    private fun onImagesPublished(imageInfoList: List<ImageInfo>, it: BaseResponse<*>) {
        imageInfoList.forEach {
            val file = File(it.filePath)
            file.delete()
        }
        publishActivityInterface.finishPublish()
    }

    private fun onImagePublishError(it: Throwable) {
        publishActivityInterface.showPublishError()
    }

    /**
     * Any non-zero exist value, not just 1, takes the branch that posts straight away with the
     * returned vid.
     */
    private fun onVideoSignResponse(videoInfo: VideoInfo, it: BaseResponse<*>) {
        if (it.code == 200) {
            if ((it.body as PreSignResponse).exist == 0) {
                //不存在 就先上传视频，在调用发布sns接口
                uploadVideoFile(it.body as PreSignResponse, File(videoInfo.path))
            } else {
                //存在,就调用发布sns接口
                publishWithVid((it.body as PreSignResponse).vid)
            }
        } else {
            publishActivityInterface.showPublishError()
        }
    }

    private fun onVideoSignError(it: Throwable) {
        publishActivityInterface.showPublishError()
    }

    private fun onPublishSnsSuccess(it: BaseResponse<*>) {
        publishActivityInterface.finishPublish()
    }

    private fun onPublishSnsError(it: Throwable) {
        publishActivityInterface.showPublishError()
    }

    /**
     * Shards keys by the SHA-1's first two and last two characters and keeps the file's extension.
     * Example: sha1 "ab…ef" and filePath "/data/publish/p.png" give "ab/ef/ab…ef.png"; a path with
     * no dot gets a jpg suffix. The SHA-1 must have at least two characters or substring throws.
     */
    private fun buildObjectKey(it: ImageInfo): String {
        val sha1 = it.sha1
        val objectKey = sha1.substring(0, 2) + "/" + sha1.substring(sha1.length - 2, sha1.length) + "/" + sha1 + "." + run {
            val split = it.filePath.split(".")
            if (split.size >= 2) {
                split[split.size - 1]
            } else {
                "jpg"
            }
        }
        return objectKey
    }

    @SuppressLint("CheckResult")
    private fun publishWithVid(vid: String?) {
        if (cancelled){
            return
        }
        val publishRequestParams = HashMap<String, Any>()
        publishRequestParams["content"] = content
        publishRequestParams["relatedProducts"] = publishActivityInterface.getSelectedProductIds()
        if (!TextUtils.isEmpty(vid)) {
            publishRequestParams["vid"] = vid!!
        }
        BaseRetrofit.getRetrofit().create(IPublishDataService::class.java)
                .publishSns(publishRequestParams)
                .subscribe({
                    onPublishSnsSuccess(it)
                }, {
                    onPublishSnsError(it)
                })
    }

    @SuppressLint("CheckResult")
    private fun submitPost(bitmaps: HashMap<ImageInfo, String>, choosedBitmaps: List<ImageInfo>) {
        if (cancelled){
            return
        }
        val publishRequestParams = HashMap<String, Any>()
        publishRequestParams["content"] = content
        // imgFiles follows choosedBitmaps order, not the order in which uploads finished.
        val imgFiles = collectImageUrls(bitmaps, choosedBitmaps)
        publishRequestParams["imgFiles"] = imgFiles
        publishRequestParams["relatedProducts"] = publishActivityInterface.getSelectedProductIds()

        BaseRetrofit.getRetrofit().create(IPublishDataService::class.java)
                .publishSns(publishRequestParams)
                .subscribe({
                    onImagesPublished(choosedBitmaps, it)
                }, {
                    onImagePublishError(it)
                })
    }

    @SuppressLint("CheckResult")
    private fun requestImagesToken(imgList: List<BitmapInfo>) {
        val params = HashMap<String, List<ImageInfo>>()
        val choosedBitmapInfoList = toImageInfos(imgList)
        params["choosedImgs"] = choosedBitmapInfoList

        BaseRetrofit.getRetrofit().create(IPublishDataService::class.java)
                .getImagesTokenInfo(params)
                .subscribe({
                    onImageTokenResponse(choosedBitmapInfoList, it)
                }, {
                    onImagesTokenError(it)
                })
    }

    /**
     * Returns URLs in choosedBitmaps order; images missing from the map are skipped, not sent as
     * blanks.
     */
    private fun collectImageUrls(bitmaps: HashMap<ImageInfo, String>, choosedBitmaps: List<ImageInfo>): List<String> {
        val returnList = ArrayList<String>()
        choosedBitmaps.forEach {
            if (bitmaps.containsKey(it)) {
                returnList.add(bitmaps.getValue(it))
            }
        }
        return returnList
    }

    /**
     * Images lacking a name or path are left out; imageSize, imageWidth and imageHeight are not
     * checked, so a null in any of them makes !! throw. Names are lowercased, as in
     * saveBitmapsToFiles.
     */
    private fun toImageInfos(imgList: List<BitmapInfo>): ArrayList<ImageInfo> {
        val returnList = ArrayList<ImageInfo>()
        imgList.forEach {
            if (!TextUtils.isEmpty(it.imageName) && !TextUtils.isEmpty(it.imagePath)) {
                returnList.add(ImageInfo(
                        it.imageName!!.toLowerCase(),
                        it.imageSize!!.toInt().toLong(),
                        it.imagePath!!,
                        FileUtil.getFileSignature(File(it.imagePath), FileUtil.HashType.SHA1),
                        it.imageWidth!!.toInt().toLong(),
                        it.imageHeight!!.toInt().toLong()))
            }
        }
        return returnList
    }

    /**
     * Writes each in-memory bitmap to filesDir/publish/<lowercased imageName> and points imagePath
     * at it, which toImageInfos then hashes and reads. The return inside the inline forEach leaves
     * the whole method, not just the current item.
     */
    private fun saveBitmapsToFiles(imgList: List<BitmapInfo>) {
        imgList.forEach {
            if (it.bitmap == null) {
                return
            }
            val path = File(context.filesDir, "publish/" + it.imageName?.toLowerCase())

            // Creates filesDir/publish on first use.
            if (!path.parentFile!!.exists()) {
                path.parentFile!!.mkdirs()
            }
            compressBitmapToFile(it.bitmap!!, path)
            it.imagePath = path.absolutePath
        }
    }

    /**
     * Writes JPEG at quality 100; on any exception the stack trace is printed and the caller still
     * records the path.
     */
    private fun compressBitmapToFile(bitmap: Bitmap, file: File) {
        // 压缩
        try {
            val fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /// - 文件上传相关

    private fun uploadImages(context: Context, tokenInfo: TokenInfo, choosedBitmaps: List<ImageInfo>) {
        // Results are keyed by ImageInfo, and submitPost runs on the callback that brings the
        // map's size up to the list size. With an empty list no upload starts and no post is sent.
        // Each failed upload calls showPublishError on its own.
        val bitmaps = HashMap<ImageInfo, String>() //最后传给接口的值
        choosedBitmaps.forEach {
            uploadImageFile(context, tokenInfo, it, function = { isSuccess, uploadUrl ->
                if (isSuccess) {
                    bitmaps[it] = uploadUrl
                    if (bitmaps.size == choosedBitmaps.size) {
                        submitPost(bitmaps, choosedBitmaps)
                    }
                } else {
                    publishActivityInterface.showPublishError()
                }
            })
        }

    }

    @SuppressLint("CheckResult")
    private fun requestVideoSignInfo(videoInfo: VideoInfo) {
        // Server lookup for the video: the MD5 identifies the file, totalSeconds is duration
        // divided by 1000, and size and dimensions are sent as strings.
        val params = HashMap<String, String>()
        params["fileName"] = videoInfo.name
        params["mimeType"] = videoInfo.mimeType
        params["fileMd5"] = FileUtil.getFileSignature(File(videoInfo.path), FileUtil.HashType.MD5)
        params["totalSeconds"] = (videoInfo.duration / 1000).toString()
        params["fileSize"] = (videoInfo.fileSize).toString()
        params["width"] = (videoInfo.width).toString()
        params["height"] = (videoInfo.height).toString()
        BaseRetrofit.getRetrofit().create(IPublishDataService::class.java).getVideoSignInfo(params)
                .subscribe({
                    onVideoSignResponse(videoInfo, it)
                }, {
                    onVideoSignError(it)
                })
    }

    /**
     * Hands the upload to UploadVideo with the URL from the sign response; progress goes to the
     * screen, and success posts with the vid from that same response.
     */
    private fun uploadVideoFile(body: PreSignResponse, file: File) {
        UploadVideo.uploadInBackground(body.preSignUploadInfo.uploadUrl, file, object : UploadVideo.IUploadVideoListener {
            override fun onError() {
                publishActivityInterface.showPublishError()
            }

            override fun onSuccess() {
                publishWithVid(body.vid)
            }

            override fun onProgress(progress: Int) {
                publishActivityInterface.showVideoProgress(progress)
            }
        })
    }

    private fun uploadImageFile(context: Context, tokenInfo: TokenInfo, it: ImageInfo, function: (isSuccess: Boolean, uploadUrl: String) -> Unit) {
        // A new S3 client and TransferUtility are built for each image from the temporary
        // credentials in tokenInfo.
        val sessionCredentials = BasicSessionCredentials(tokenInfo.accessKeyId, tokenInfo.secretAccessKey, tokenInfo.sessionToken)
        val s3Client = AmazonS3Client(sessionCredentials)
        val transferUtility = TransferUtility.builder()
                .context(context)
                .s3Client(s3Client)
                .build()
        val objectKey = buildObjectKey(it)
        val transferObserver = transferUtility.upload(tokenInfo.bucket, objectKey, File(it.filePath))
        transferObserver.setTransferListener(object : TransferListener {
            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            }

            override fun onStateChanged(id: Int, state: TransferState?) {
                // Only COMPLETED is acted on; the callback then gets "/bucket/objectKey", for
                // example "/b1/ab/ef/ab…ef.png" for bucket b1.
                if (state == TransferState.COMPLETED) {
                    function(true, "/${tokenInfo.bucket}/$objectKey")
                }
            }

            override fun onError(id: Int, ex: Exception?) {
                // On error the callback gets false and the bare object key, which uploadImages
                // does not use.
                function(false, objectKey)
            }
        })
    }

    /// - 对外暴露的 publish 调用
    override fun cancel(){
        cancelled = true
    }

    /**
     * Bitmaps must be on disk before requestImagesToken, because toImageInfos reads imagePath and
     * hashes that file.
     */
    override fun publish(imgList: List<BitmapInfo>, content: String) {
        this.content = content
        publishActivityInterface.showPublishing()

        saveBitmapsToFiles(imgList)
        requestImagesToken(imgList)
    }

    override fun publishVideo(videoInfo: VideoInfo, content: String) {
        this.content = content
        if (NetWorkUtils.isWifiConnected(context)) {
            startVideoUpload(videoInfo)
        } else {
            // When not on Wi-Fi, the size is shown in MB with two decimals: 3,000,000 bytes /
            // 1,048,576 = 2.861, times 100 rounds to 286, giving 2.86. Only confirming starts the
            // upload; choosing cancel does nothing, and showPublishing has not been called yet.
            DialogHelper.showDialog(context,
                    String.format(context.getString(R.string.not_wifi_upload_tip), Math.round((videoInfo.fileSize / 1048576f) * 100f) / 100f),
                    context.getString(R.string.confirm),
                    context.getString(R.string.update_cancel),
                    object : DialogHelper.DialogCallback {
                        override fun onPositive() {
                            startVideoUpload(videoInfo)
                        }

                        override fun onNegative() {}
                    })
        }
    }

    private fun startVideoUpload(videoInfo: VideoInfo) {
        publishActivityInterface.showPublishing()
        requestVideoSignInfo(videoInfo)
    }
}
