/*
 * Exposes device features to React Native JavaScript under the module name returned by getName,
 * with each bridge method taking a ReadableMap of options and a Promise for its result. Uploads,
 * camera capture and album picking hand their work to helper modules that call back with a JSON
 * string, which is parsed and turned into a map holding a numeric code field. The other methods
 * wrap permission prompts and checks, dominant-colour extraction from a fetched image, contact
 * loading, encryption, location lookup and opening system settings pages. Work that touches an
 * activity or shows UI is posted through ThreadUtils.runOnMainThread, and several methods read
 * currentActivity or getTopActivity at call time, so they need an activity in the foreground.
 */
package club.daltelio.rn.modules

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.palette.graphics.Palette

import club.daltelio.FFApplication
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.model.MyContacts
import club.daltelio.baselibrary.utils.AESEncryptUtil
import club.daltelio.baselibrary.utils.ContactUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.rn.base.ReactNativeJson
import club.daltelio.rn.camera.CameraViewModule
import club.daltelio.ui.sns.avatar.UploadAvatarDialogFragment
import club.daltelio.ui.web.model.GlideEngine
import club.daltelio.ui.web.module.DownloadImageModule
import club.daltelio.ui.web.module.GetAlbumImagesModule
import club.daltelio.ui.web.module.GetImageFromCameraModule
import club.daltelio.ui.web.module.IUploadCallback
import club.daltelio.ui.web.module.UploadImageModule
import club.daltelio.utils.GpsTracker

import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.gson.Gson
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File

import org.json.JSONObject

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Bridge module; reactContext is kept as a property because the settings and notification methods
 * use it for the package name, for startActivity and for NotificationManagerCompat.
 */
class DeviceModule(val reactContext: ReactApplicationContext): ReactBaseModule(reactContext) {
    /**
     * JavaScript finds this module on the native modules object under this name.
     */
    override fun getName(): String {
        return "RNDevice"
    }

    /**
     * Shared last step of uploadFile: on the main thread it hands the path and type to
     * UploadImageModule, with an empty third element in the triple, then parses the callback
     * string. A missing code field becomes 1, and src is copied only when the response has it, so
     * a reply like {"code":0} resolves to a map with code 0 and no src.
     */
    fun doUpload(path: String, type: String, promise: Promise) {
        ThreadUtils.runOnMainThread {
            val uploadMoudle = UploadImageModule()
            uploadMoudle.uploadFile(currentActivity as BaseActivity, Triple(path, type, "")) { s: String ->
                val response = JSONObject(s)
                val code = response.optInt("code", 1)
                val ret = Arguments.createMap()
                ret.putInt("code", code)

                if(response.has("src")){
                    ret.putString("src", response.getString("src"))
                }

                promise.resolve(ret)
            }
        }
    }

    /**
     * Compression is used only when maxKB is present and type is exactly "image"; every other call
     * uploads the original file. Both fileAbsolutePath and type are required, because each is read
     * with a non-null assertion.
     */
    @ReactMethod
    fun uploadFile(params: ReadableMap, promise: Promise) {
        if(params.hasKey("maxKB") && params.getString("type") == "image") {
            Luban.with(currentActivity).apply {
                load(params.getString("fileAbsolutePath")!!)
                // Luban leaves files no larger than this many kilobytes uncompressed.
                ignoreBy(params.getInt("maxKB"))
                setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(file: File?) {
                        // A missing output file is reported like a compression error: the promise
                        // resolves, not rejects, with code -1, so JavaScript must check code.
                        if (file == null) {
                            val ret = Arguments.createMap()
                            ret.putInt("code", -1)
                            promise.resolve(ret)
                        } else {
                            doUpload(file.absolutePath, params.getString("type")!!, promise)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        val ret = Arguments.createMap()
                        ret.putInt("code", -1)
                        promise.resolve(ret)
                    }
                })
                // Starts compression in the background; the rest of the flow runs from the
                // listener callbacks above.
                launch()
            }
        } else {
            doUpload(
                params.getString("fileAbsolutePath")!!,
                params.getString("type")!!,
                promise
            )
        }
    }

    /**
     * Shows the avatar upload dialog with a maximum width (default 1080) and a compress value
     * (default 90). Cancelling resolves code 1 with a message and completing resolves code 0.
     * Without a FragmentActivity the dialog cannot be shown, so the call resolves code 1 at once.
     */
    @ReactMethod
    fun uploadAvatar(params: ReadableMap, promise: Promise) {
        val maxWidth  = if (params.hasKey("max_width")) params.getInt("max_width") else 1080
        val compress = if (params.hasKey("compress")) params.getInt("compress") else 90
        val dialogFragment = UploadAvatarDialogFragment.newInstance(maxWidth, compress)
        dialogFragment.setUploadCallback(object: IUploadCallback {
            override fun onCancel() {
                promise.resolve(getResponse(1, "upload failed"))
            }

            override fun onComplete() {
                promise.resolve(getResponse(0))
            }
        })
        if (currentActivity is FragmentActivity) {
            dialogFragment.show((currentActivity as FragmentActivity).supportFragmentManager, UploadAvatarDialogFragment.getTag())
        } else {
            promise.resolve(getResponse(1, "currentActivity error"))
        }
    }

    @SuppressLint("CheckResult")
    @ReactMethod
    fun requestPermission(params: ReadableMap, promise: Promise) {
        ThreadUtils.runOnMainThread {
            // Android版本是否小于6.0
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                promise.resolve("authorized")
                return@runOnMainThread
            }
            if (currentActivity == null) {
                promise.reject("NO_ACTIVITY", "No PermissionAwareActivity was found! Make sure the app has launched before calling this function.")
            } else {
                val rxPermissions = RxPermissions(
                    currentActivity!!
                )
                // Names are mapped to Android permissions: "CAMERA" to one and "STORAGE" to both
                // external-storage permissions. Unknown names add nothing.
                val permissionArray = params.getArray("permissionType")
                val permissions = mutableListOf<String>()
                permissionArray?.toArrayList()?.forEach {
                    when (it) {
                        "CAMERA" -> {
                            permissions.add(Manifest.permission.CAMERA)
                        }
                        "STORAGE" -> {
                            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        }
                    }
                }
                val permissionsArray = permissions.toTypedArray()
                // requestEach emits one Permission result for each requested permission, and each
                // result is turned into one of three status strings below.
                rxPermissions.requestEach(*permissionsArray)?.subscribeOn(AndroidSchedulers.mainThread())?.
                subscribe({ permission: Permission ->
                    Log.w("77777777",  permission.toString())
                    if (permission.granted) {
                        promise.resolve("authorized")
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        promise.resolve("shouldShowRequestPermissionRationale")
                    } else {
                        promise.resolve("denied")
                    }
                }) { throwable: Throwable? ->
                    promise.reject(throwable)
                }
            }
        }
    }

    /**
     * Checks the current grant without prompting. STORAGE is judged by the read permission alone,
     * and CameraViewModule.toPermissionStatus turns the int result into the value sent to
     * JavaScript.
     */
    @ReactMethod
    fun getPermissionStatus(params: ReadableMap, promise: Promise) {
        when (params.getString("permissionType")) {
            "CAMERA" -> {
                val result: Int = ContextCompat.checkSelfPermission(reactApplicationContext, Manifest.permission.CAMERA)
                promise.resolve(CameraViewModule.toPermissionStatus(result))
            }
            "STORAGE" -> {
                val result: Int =
                    ContextCompat.checkSelfPermission(reactApplicationContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                promise.resolve(CameraViewModule.toPermissionStatus(result))
            }
        }
    }

    @ReactMethod
    fun getImageFromCamera(params: ReadableMap, promise: Promise) {
        ThreadUtils.runOnMainThread {
            // Defaults are 1080 for width, 90 for compress and 500 for maxKB. They are repacked
            // under snake_case keys because GetImageFromCameraModule reads a JSON string.
            val maxWidth  = if (params.hasKey("maxWidth")) params.getInt("maxWidth") else 1080
            val compress = if (params.hasKey("compress")) params.getInt("compress") else 90
            val maxKB = if (params.hasKey("maxKB")) params.getInt("maxKB") else 500

            val json = JSONObject();
            json.put("max_width", maxWidth)
            json.put("compress", compress)
            json.put("max_kb", maxKB)

            val getImageFromCameraModule = GetImageFromCameraModule()
            getImageFromCameraModule.requestCameraPermission(currentActivity as IBaseView, json.toString()) { s: String ->
                val response = JSONObject(s)
                val code = response.optInt("code", 1)
                // Success is judged by the image key alone. Without it the promise is rejected,
                // using the reply's code as the error code, or "1" when the reply has no code.
                if (response.has("image")) {
                    val ret = Arguments.createMap()
                    ret.putString("image", response.getString("image"))
                    promise.resolve(ret)
                } else {
                    promise.reject(code.toString(), "")
                }
            }
        }
    }

    @ReactMethod
    fun getMainColorByImageURL(params: ReadableMap, promise: Promise) {
        // A missing url becomes an empty string, which Fresco then fails to load, and the failure
        // resolves null.
        val url = if (params.hasKey("url")) params.getString("url") else ""
        val requestBuilder = ImageRequest.fromUri(url)
        val dataSource = Fresco.getImagePipeline().fetchDecodedImage(requestBuilder, FFApplication.getInstance())
        // CallerThreadExecutor runs the callbacks on whatever thread delivers the result, so
        // promise work is posted to the main thread.
        dataSource.subscribe(object : BaseBitmapDataSubscriber() {
            override fun onFailureImpl(dataSource1: DataSource<CloseableReference<CloseableImage>>?) {
                ThreadUtils.runOnMainThread { promise.resolve(null) }
            }

            override fun onNewResultImpl(bitmap: Bitmap?) {
                // Fresco only guarantees the bitmap passed to BaseBitmapDataSubscriber during this
                // callback, so a copy is taken before handing it to the asynchronous Palette work.
                val copy = bitmap?.copy(Bitmap.Config.ARGB_8888, false)
                ThreadUtils.runOnMainThread {
                    try {
                        Palette.generateAsync(copy) { palette: Palette? ->
                                val swatch = palette?.dominantSwatch
                                val color = swatch?.rgb
                                if (color != null) {
                                    var iconTintColor = Integer.toHexString(color)
                                    // toHexString of an ARGB colour with a nonzero alpha byte
                                    // gives eight characters. The alpha pair is then dropped, so
                                    // 0xFF3366CC becomes "ff3366cc", then "3366cc", and resolves
                                    // as "#3366cc". Shorter strings are kept unchanged.
                                    if (iconTintColor.length == 8) {
                                        iconTintColor = iconTintColor.substring(2)
                                    }
                                    promise.resolve("#" + iconTintColor)
                                } else {
                                    promise.resolve(null)
                                }
                            }
                    } catch (e: Exception) {
                        promise.resolve(null)
                    }
                }
            }
        }, CallerThreadExecutor.getInstance())
    }

    /**
     * Reads the platform's navigation_bar_height dimension in pixels and reports it in dp.
     */
    @ReactMethod
    fun getNavigationBarHeight(params: ReadableMap, promise: Promise) {
        val ctx = BaseApplication.instance
        val resources = ctx.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        var height = resources.getDimensionPixelSize(resourceId)
        // Converts pixels to dp using the screen density, so 126 px at density 3.0 becomes 42.
        height = DensityUtil.px2dp(height).toInt()
        promise.resolve(height)
    }

    /**
     * Needs a FragmentActivity for RxPermissions. Without one, or when READ_CONTACTS is refused,
     * the promise resolves code 1 with the same message.
     */
    @ReactMethod
    fun getContacts(params: ReadableMap, promise: Promise) {
        ActionLog.logAction("rn_app_module", "getContacts")
        val context = currentActivity
        if (context is FragmentActivity) {
                    ThreadUtils.runOnMainThread {
                    RxPermissions(context)
                        .request(Manifest.permission.READ_CONTACTS)
                        .subscribe { granted ->
                        // User accepted the permission
                        if (granted) {
                                ContactUtils.loadContacts(
                            object : ContactUtils.IContactsListener {
                                override fun onContactsLoaded(contacts: ArrayList<MyContacts?>?) {
                                    // The whole contact list is serialised by Gson into one JSON
                                    // string and sent in data, so JavaScript must parse it again.
                                    val data: String = Gson().toJson(contacts)
                                    val ret = getResponse(0)
                                    ret.putString("data", data)
                                    promise.resolve(ret)
                                }
                                override fun onError(msg: String?) {
                                    // The error message is asserted non-null before it is passed
                                    // to getResponse.
                                    promise.resolve(getResponse(1, msg!!))
                                }
                            })

                        } else {
                            promise.resolve(getResponse(1, "获取权限失败"))
                        }
                    }
                    }
        } else {
            promise.resolve(getResponse(1, "获取权限失败"))
        }
    }

    /**
     * Passes the data string through AESEncryptUtil.encrypt and returns the result under data with
     * code 0.
     */
    @ReactMethod
    fun encrypt(params: ReadableMap, promise: Promise) {
        val encrypt = AESEncryptUtil.encrypt(params.getString("data"))
        val ret = getResponse(0)
        ret.putString("data", encrypt)
        promise.resolve(ret)
    }

    @ReactMethod
    fun downloadImage(params: ReadableMap, promise: Promise) {
        // A missing url becomes an empty string. Whatever string fetchImage returns is passed on
        // under image with code 0.
        val url = if (params.hasKey("url")) params.getString("url") else ""
        val downloadImageModule = DownloadImageModule()
        downloadImageModule.fetchImage(url!!) { s ->
            val ret = getResponse(0)
            ret.putString("image", s)
            promise.resolve(ret)
        }
    }

    @ReactMethod
    fun getImagesFromAlbum(params: ReadableMap, promise: Promise) {
        ThreadUtils.runOnMainThread {
            // Defaults are 1080 for width, 90 for compress, 500 for maxKB and 1 for limit. They
            // are encoded as query parameters because GetAlbumImagesModule.handle parses a
            // URI-style string.
            val maxWidth  = if (params.hasKey("maxWidth")) params.getInt("maxWidth") else 1080
            val compress = if (params.hasKey("compress")) params.getInt("compress") else 90
            val maxKB = if (params.hasKey("maxKB")) params.getInt("maxKB") else 500
            val limit = if (params.hasKey("limit")) params.getInt("limit") else 1
            // From here on, params is this string and no longer the ReadableMap argument; the map
            // is read only in the lines above.
            val params = "cfprime://app.example/album?max_width=" +
                    "$maxWidth&compress=$compress&limit=$limit&max_kb=$maxKB"

            if (currentActivity == null) {
                promise.reject("1", "")
                return@runOnMainThread
            }
            val getAlbumImagesModule = GetAlbumImagesModule()
            getAlbumImagesModule.handle(currentActivity as IBaseView, params) { s: String ->
                val response = JSONObject(s)
                val code = response.optInt("code", 1)
                // The images JSON array is converted with ReactNativeJson.toWritableArray. Without
                // it, the promise is rejected with the reply's code, or "1" when there is none.
                if (response.has("images")) {
                    val ret = Arguments.createMap()
                    ret.putArray("images", ReactNativeJson.toWritableArray(response.getJSONArray("images")))
                    promise.resolve(ret)
                } else {
                    promise.reject(code.toString(), "")
                }
            }
        }
    }

    /**
     * Opens the EasyPhotos picker with video, puzzle and clean menus turned off, and resolves the
     * chosen file paths with code 0 or, on cancel, code 1.
     */
    @ReactMethod
    fun getImagesFromAlbumV2(params: ReadableMap, promise: Promise) {

        ThreadUtils.runOnMainThread {

            val ps = EasyPhotos.createAlbum(currentActivity, false, false,
                GlideEngine.getInstance()
            )
            // The authority has to match a FileProvider declared for the app, and it is built from
            // the process name plus ".fileprovider".
            ps.setFileProviderAuthority(FFApplication.getInstance().applicationInfo.processName + ".fileprovider")
            ps.setCount(1)
            ps.setPuzzleMenu(false)
            ps.setCleanMenu(false)
            ps.setVideo(false)
            ps.setCameraLocation(0)
            if (params.hasKey("limit")) {
                // A supplied limit replaces the 1 passed to setCount above, because the later call
                // comes second.
                ps.setCount(params.getInt("limit"))
            }


            ps.start(object : SelectCallback() {
                override fun onResult(photos: ArrayList<Photo>?, isOriginal: Boolean) {
                    val ret = Arguments.createMap()
                    val writableArray = Arguments.createArray()

                    // A null photo list still resolves code 0, with an empty paths array.
                    if (photos != null) {
                        photos.forEach {
                            writableArray.pushString(it.path)
                        }
                    }
                    ret.putInt("code", 0)
                    ret.putArray("paths", writableArray)
                    promise.resolve(ret)
                }

                override fun onCancel() {
                    val ret = Arguments.createMap()
                    ret.putInt("code", 1)
                    promise.resolve(ret)
                }
            })
        }
    }

    @ReactMethod
    fun goToSystemSetting(params: ReadableMap, promise: Promise) {
        val intent = Intent()
        // Opens this app's page in system settings; the package URI picks the app. If there is no
        // top activity, nothing is started.
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.parse("package:" + reactContext.packageName)
        // 获取当前的Activity
        val activity = getTopActivity()
        // 跳转
        if (activity != null) {
            activity.startActivity(intent)
        }
    }

    @ReactMethod
    fun goToLocationSetting(params: ReadableMap, promise: Promise) {
        val intent = Intent()
        // Opens the system location source settings page, which has no package data, from the top
        // activity.
        intent.action = "android.settings.LOCATION_SOURCE_SETTINGS"
        // 获取当前的Activity
        val activity = getTopActivity()
        // 跳转
        if (activity != null) {
            activity.startActivity(intent)
        }
    }

    @ReactMethod
    fun requestLocation(params: ReadableMap, promise: Promise) {
        // The timeout option, default 3, is passed to GpsTracker.startTracking as its needUpdate
        // argument.
        val needUpdate = if (params.hasKey("timeout")) params.getInt("timeout") else 3
        ThreadUtils.runOnMainThread {
            try {
                // The top activity must be a FragmentActivity for the tracker; the call sits
                // inside the try block.
                GpsTracker().startTracking(getTopActivity()!! as FragmentActivity, needUpdate, object : GpsTracker.LocationChangedListener {
                    override fun onLocation(code: Int, mLocation: Location?) {
                        // The tracker's code becomes the response code, and latitude and longitude
                        // are added only when a Location is delivered.
                        val ret = getResponse(code)
                        if (mLocation != null) {
                            ret.putDouble("latitude", mLocation.latitude)
                            ret.putDouble("longitude", mLocation.longitude)
                        }
                        promise.resolve(ret)
                    }
                })
            } catch (e: Exception) { }
        }
    }

    @ReactMethod
    fun isNotificationEnabled(params: ReadableMap, promise: Promise) {
        // Resolves a boolean; false means the user has switched off notifications for this app.
        promise.resolve(NotificationManagerCompat.from(reactContext).areNotificationsEnabled())
    }

    @ReactMethod
    fun openSettings(params: ReadableMap, promise: Promise) {
        val info = FFApplication.getInstance().applicationInfo
        val pkg = reactContext.packageName
        val intent = Intent()
        try {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            // The activity is started from the React application context, not from an activity, so
            // Android requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Sets the standard package extra for the notification settings screen.
            intent.putExtra("android.provider.extra.APP_PACKAGE", pkg)
            intent.putExtra("android.provider.extra.CHANNEL_ID", info.uid)
            // This extra is the app package name
            intent.putExtra("app_package", pkg)
            // This extra is the app UID
            intent.putExtra("app_uid", info.uid)
            reactContext.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // If starting the notification screen throws, for example when no activity handles
            // that action, the same intent is reused for the app details page. Its flags and
            // earlier extras are kept.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", pkg, null)
            intent.putExtra("package", pkg)
            reactContext.startActivity(intent)
        }
        // Resolves null once either settings screen has been started.
        promise.resolve(null)
    }
}
