/*
 * Loads images into Fresco views, decodes content URIs into downscaled bitmaps with repeated JPEG
 * recompression, writes bitmaps to files or the gallery, and converts bitmaps to and from Base64
 * and data URLs. loadImage, loadImageSimple and loadImageWithSize all lead into loadImageScaled,
 * which builds and displays one Fresco request. buildBitmapInfo wraps decodeSampledBitmap for
 * picked photos. Failures inside the try blocks are logged and turned into null, false or fallback
 * results.
 */
package club.daltelio.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.widget.ImageView

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.analytics.LogException
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.utils.CloseableUtils
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.fresco.FrescoUtils
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.album.model.BitmapInfo
import club.daltelio.ui.album.model.PhotoInfo

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Image loading, bitmap utilities, and Base64 conversion helpers.
 */
object ImageUtils {

    /**
     * Loads without a target size and without rounded corners.
     */
    fun loadImage(simpleDraweeView: FrescoImageView, imageUrl: String?, returnBitmap: Boolean, defaultDrawable: Int) {
        loadImageWithSize(simpleDraweeView, imageUrl, returnBitmap, defaultDrawable, null)
    }

    /**
     * Decodes in two passes: a bounds-only pass reads the width and MIME type, then a second
     * stream is opened for the real decode, because the first pass has already consumed the first
     * stream.
     */
    fun decodeSampledBitmap(context: Context, uri: Uri, maxWidth: Int, quality: Int, imageThreshold: Int = 500): Bitmap? {
        var inputStream: InputStream? = null
        var is2: InputStream? = null
        var targetBitmap: Bitmap? = null
        try {
            val boundsOption = BitmapFactory.Options()
            boundsOption.inJustDecodeBounds = true
            inputStream = context.contentResolver.openInputStream(uri)
            val options = BitmapFactory.Options()
            try {
                BitmapFactory.decodeStream(inputStream, null, boundsOption)
                // Integer division: for example, 3000 / 1080 gives 2, and the decoder halves the
                // image; a source narrower than maxWidth gives 0, which the decoder treats as 1; a
                // maxWidth of 0 throws ArithmeticException, which is caught below and returns
                // null.
                options.inSampleSize = boundsOption.outWidth / maxWidth
                // PNG keeps its alpha channel with ARGB_8888; other types decode as RGB_565, which
                // uses two bytes per pixel and has no alpha.
                if ("image/png" == boundsOption.outMimeType) {
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888
                } else {
                    options.inPreferredConfig = Bitmap.Config.RGB_565
                }
                is2 = context.contentResolver.openInputStream(uri)
                targetBitmap = BitmapFactory.decodeStream(is2, null, options)
            } catch (e: Exception) {
                ActionLog.logError("getBitmapFromUri", e.message)
                e.printStackTrace()
                return null
            }
            if (targetBitmap != null) {
                // Integer sampling can leave the bitmap too wide; for example, 3000 sampled by 2
                // gives 1500, so it is scaled by 1080/1500 = 0.72 to 1080 px.
                if (targetBitmap.width > maxWidth) {
                    val scale = maxWidth.toFloat() / targetBitmap.width
                    val matrix = Matrix()
                    matrix.setScale(scale, scale)
                    targetBitmap = Bitmap.createBitmap(targetBitmap, 0, 0, targetBitmap.width, targetBitmap.height, matrix, true)
                }
                // Only JPEG sources are recompressed. Each pass compresses at jpgQuality, decodes
                // the bytes back and lowers the quality by 10. The loop ends once the output fits
                // under imageThreshold KB or the quality reaches 50; starting at 90, the passes
                // run at 90, 80, 70 and 60.
                if ("image/jpeg" == boundsOption.outMimeType) {
                    // Starting at Integer.MAX_VALUE makes the first size check pass, so at least
                    // one compression pass runs.
                    var contentLength = Integer.MAX_VALUE
                    var jpgQuality = quality
                    while (imageThreshold * 1024 < contentLength) {
                        val baos = ByteArrayOutputStream()
                        targetBitmap!!.compress(Bitmap.CompressFormat.JPEG, jpgQuality, baos)
                        val byteArr = baos.toByteArray()
                        targetBitmap = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.size)
                        contentLength = byteArr.size
                        jpgQuality -= 10
                        if (jpgQuality <= 50) {
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            ActionLog.logError("getBitmapFromUri", e.message)
            e.printStackTrace()
        } finally {
            CloseableUtils.closeQuietly(inputStream)
            CloseableUtils.closeQuietly(is2)
        }
        return targetBitmap
    }

    fun loadImageWithSize(simpleDraweeView: FrescoImageView, imageUrl: String?, returnBitmap: Boolean, defaultDrawable: Int, bmpSize: Point?) {
        loadImageScaled(simpleDraweeView, imageUrl, returnBitmap, defaultDrawable, bmpSize, 0)
    }

    /**
     * An empty URL returns without touching the view, so whatever it showed stays. borderRadius is
     * given in dp and converted to px. A null bmpSize is passed to the builder unchanged.
     */
    fun loadImageScaled(simpleDraweeView: FrescoImageView, imageUrl: String?, returnBitmap: Boolean, defaultDrawable: Int, bmpSize: Point?, borderRadius: Int) {
        if (StringUtils.isEmpty(imageUrl)) {
            return
        }
        val radius = ScreenUtils.dp2px(FFApplication.instance, borderRadius.toFloat())
        val imageLoader = FrescoUtils.getInstance().newBuilder()
        imageLoader.setView(simpleDraweeView)
        imageLoader.setUri(imageUrl)
        imageLoader.setSize(bmpSize)
        imageLoader.setCornerRadius(radius)
        imageLoader.setUseNewLoader(returnBitmap)
        imageLoader.setPlaceholder(defaultDrawable)
        imageLoader.display()
    }

    /**
     * Writes the bitmap as JPEG at quality 100, creating missing parent directories; a null bitmap
     * does nothing.
     */
    fun saveBitmap(destFile: File, bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }
        try {
            // A destFile with no parent gives a null dir; the exception this raises is caught and
            // logged below.
            val dir = destFile.parentFile
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val fos = FileOutputStream(destFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        } catch (e: Exception) {
            ActionLog.logError("saveBitmapToLocal", e.message)
            e.printStackTrace()
        }
    }

    fun saveBitmapToGallery(activity: Activity, resource: Bitmap?, outFileName: String): Boolean {
        if (resource == null) {
            LogException.logUnloadException("imageutils saveBitmapToLocal bitmap is null")
            return false
        }
        // Quality shrinks as the bitmap gets wider than the screen, with a floor of 50; for
        // example, screen 1080 and bitmap 1440 give 1080*70/1440 = 52, while bitmap 2160 gives 35,
        // which is raised to 50.
        val width = resource.width
        val realWidth = ScreenUtils.getScreenWidth()
        var quality = 70
        if (width > realWidth) {
            quality = realWidth * 70 / width
        }
        if (quality < 50) {
            quality = 50
        }
        try {
            val dirPath = StorageUtils.getExternalStoragePath(activity)
            if (StringUtils.isEmpty(dirPath)) {
                return false
            }
            val dir = File(dirPath)
            val file = File(dir, outFileName)
            val fos = FileOutputStream(file)
            val status = resource.compress(Bitmap.CompressFormat.JPEG, quality, fos)
            fos.flush()
            fos.close()

            // Registers the file with MediaStore and broadcasts a media scan so the gallery lists
            // it; the result of insert is not checked, and the return value is the compress
            // status.
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DATA, file.absolutePath)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file))
            activity.sendBroadcast(intent)
            return status
        } catch (e: IOException) {
            ActionLog.logError("image_save", e.message)
            e.printStackTrace()
        } catch (e: Exception) {
            ActionLog.logError("image_save", e.message)
            e.printStackTrace()
        }
        return false
    }

    /**
     * Only the bitmap decode is inside the try, so malformed Base64 input makes Base64.decode
     * throw to the caller.
     */
    fun decodeBase64(base64Bitmap: String): Bitmap? {
        var bitmap: Bitmap? = null
        val decode = Base64.decode(base64Bitmap, Base64.DEFAULT)
        try {
            bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
        } catch (e: Exception) {
            ActionLog.logError("getBitmapFromBase64", e.message)
            e.printStackTrace()
        }

        return bitmap
    }

    /**
     * Downloads through ImageDownloadUtils; on failure the view shows defaultResId.
     */
    fun loadImageWithPlaceholder(imageView: ImageView, imageUrl: String?, defaultResId: Int) {
        ImageDownloadUtils.getInstance().downloadImage(imageView.context, imageUrl, object : ImageDownloadUtils.DownLoadImageInterface {
            override fun onFailure() {
                imageView.setImageResource(defaultResId)
            }

            override fun onSuccess(bitmap: Bitmap?) {
                imageView.setImageBitmap(bitmap)
            }
        })
    }

    /**
     * Null gives an empty string; otherwise full-quality JPEG bytes are encoded with
     * Base64.DEFAULT, which inserts line breaks.
     */
    fun encodeBase64(bitmap: Bitmap?): String {
        var base64Bitmap = ""
        if (bitmap == null) {
            return base64Bitmap
        }
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        base64Bitmap = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
        return base64Bitmap
    }

    fun decodeDataUrl(activity: Activity, dataUrl: String?): Bitmap? {
        var b: Bitmap? = null
        if (!StringUtils.isEmpty(dataUrl)) {
            try {
                // For a data URL, the part after the first comma is the Base64 payload; input with
                // no comma throws IndexOutOfBounds at m[1], which is caught and leads to the
                // fallback icon.
                val m = dataUrl!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val bytes = Base64.decode(m[1], Base64.DEFAULT)
                b = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            } catch (e: Exception) {
                ActionLog.logError("getBitmapFromImagesFile", e.message)
                e.printStackTrace()
            }

        } else {
            b = BitmapFactory.decodeResource(activity.resources, R.mipmap.new_icon)
        }
        // An empty URL, a decode failure or undecodable bytes all end with R.mipmap.new_icon.
        if (b == null) {
            b = BitmapFactory.decodeResource(activity.resources, R.mipmap.new_icon)
        }
        return b
    }

    /**
     * Sets the layout height to a 240:750 ratio of the width; when the view is not yet laid out
     * (width 0), the screen width minus 60 dp is used instead. For example, 1080 px gives
     * 1080*240/750 = 345.
     */
    fun adjustHeight(view: FrescoImageView) {
        val width = ScreenUtils.getScreenWidth()
        val lp = view.layoutParams
        val realWidth: Int
        if (view.width == 0) {
            realWidth = width - DensityUtils.dipToPx(FFApplication.instance, 60f)
        } else {
            realWidth = view.width
        }
        lp.height = realWidth * 240 / 750
    }

    fun loadImageSimple(simpleDraweeView: FrescoImageView, imageUrl: String?, defaultDrawable: Int) {
        loadImageWithSize(simpleDraweeView, imageUrl, false, defaultDrawable, null)
    }

    /**
     * Null or unknown MIME types map to "jpg".
     */
    private fun extensionFor(mimeType: String?): String {
        return when (mimeType) {
            "image/jpeg" -> "jpg"
            "image/png" -> "png"
            else -> "jpg"
        }
    }

    /**
     * Builds a [BitmapInfo] from a picked [PhotoInfo], decoding and downscaling its file
     * to fit within [maxWidth] px. The bitmap fields stay unset when the file cannot be decoded.
     */
    fun buildBitmapInfo(context: Context, photoInfo: PhotoInfo, maxWidth: Int, quality: Int, maxSizeKb: Int): BitmapInfo {
        val info = BitmapInfo()
        info.imagePath = photoInfo.path
        info.imageName = photoInfo.name
        info.imageSize = photoInfo.size
        val bitmap = if (!photoInfo.path.isNullOrEmpty()) {
            val uri = Uri.fromFile(File(photoInfo.path!!))
            // maxSizeKb becomes decodeSampledBitmap's recompression threshold, and quality is used
            // only when the source is JPEG.
            decodeSampledBitmap(context, uri, maxWidth, quality, maxSizeKb)
        } else {
            null
        }
        if (bitmap != null) {
            info.imageWidth = bitmap.width
            info.imageHeight = bitmap.height
            info.bitmap = bitmap
            // The extension comes from the picked photo's MIME type, not from the format the
            // bitmap was decoded in.
            info.imageType = extensionFor(photoInfo.mimeType)
        }
        return info
    }
}
