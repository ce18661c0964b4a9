/*
 * Records an MP4 video with the Camera2 API and MediaRecorder, showing a live preview in a
 * TextureView and returning the file path as the activity result. onResume opens the camera now or
 * once the texture is ready. openCamera picks the video and preview sizes, and the device's
 * onOpened callback starts a preview session. A record click toggles startRecording and
 * stopRecording. Each one closes the current capture session before building the next, and they
 * share cameraDevice, captureSession, previewRequestBuilder and the recording flag. A one-second
 * timer drives the progress bar and stops recording at 60 seconds or on the next record click.
 */
package club.daltelio.ui.video.record

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.media.MediaRecorder
import android.os.Environment
import android.util.Size
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout

import club.daltelio.R
import club.daltelio.baselibrary.extention.dpToPx
import club.daltelio.baselibrary.extention.setPaddingAll
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.view.BaseActivity

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.touches
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DefaultObserver

import kotlinx.android.synthetic.main.activity_video_record.*

import java.io.IOException
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Camera state lives in mutable fields. cameraDevice and captureSession are set to null whenever
 * they are closed, so callers null-check them. previewRequestBuilder, previewSize and videoSize
 * are lateinit and are valid only after openCamera or createPreviewSurface has run.
 */
@RequiresApi
class VideoRecordActivity : BaseActivity() {

    /**
     * A fresh recorder is built for each recording in prepareRecorder. closeCamera releases it
     * only if one was ever created.
     */
    lateinit var mediaRecorder: MediaRecorder
    /**
     * The sensor's active pixel array, read in openCamera. While it is null, tap-to-focus does
     * nothing.
     */
    private var activeArraySize: Rect? = null

    /**
     * True only after the recording session is configured and the recorder has started. It guards
     * the cancel and pause paths and the use button.
     */
    private var recording: Boolean = false

    /**
     * Set in onOpened. Cleared on disconnect, on error and in closeCamera.
     */
    var cameraDevice: CameraDevice? = null

    /**
     * Chosen in openCamera. Used for the texture buffer size and the view transform.
     */
    private lateinit var previewSize: Size

    /**
     * The recorder's output size, chosen in openCamera from the sizes MediaRecorder supports.
     */
    private lateinit var videoSize: Size
    /**
     * Holds at most one session, either preview-only or preview-plus-recorder.
     */
    private var captureSession: CameraCaptureSession? = null
    /**
     * Rebuilt from TEMPLATE_PREVIEW in createPreviewSurface and from TEMPLATE_RECORD in
     * startRecording. Tap-to-focus and updatePreview mutate this same builder, so its targets
     * decide where repeated frames go.
     */
    private lateinit var previewRequestBuilder: CaptureRequest.Builder
    /**
     * Set when a recorder is prepared. The use button returns it, so it still points at the last
     * recording after a re-record preview.
     */
    private var videoPath: String? = null
    /**
     * Sensor orientation in degrees, refreshed before each tap-to-focus and read when the
     * recorder's orientation hint is set.
     */
    private var sensorOrientation: Int = 0
    /**
     * True when the current camera accepts at least one autofocus region.
     */
    private var afMeteringSupported: Boolean = false
    /**
     * Blocks new taps while a focus capture is in flight. afCaptureCallback clears it on
     * completion or failure.
     */
    private var focusing = false

    private var currentCamera: Int = 0  // index into the camera id list, switched between 0 and 1

    /**
     * Read once in handleRouterIntent. The reverse button switches only when a second camera id
     * exists.
     */
    private var cameraCount: Int = 0
    /**
     * The record button's click stream. bindRecordClicks sets it, and it also ends the progress
     * timer.
     */
    private var recordStopSignal:Observable<Boolean>? = null

    private val stateCallback: CameraDevice.StateCallback = object : CameraDevice.StateCallback() {

        // Closes the device and drops the reference, so a later startPreview or startRecording
        // returns early.
        override fun onDisconnected(cameraDevice: CameraDevice) {
            cameraDevice.close()
            this@VideoRecordActivity.cameraDevice = null
        }

        // Any device error ends the screen after closing the device.
        override fun onError(cameraDevice: CameraDevice, i: Int) {
            ToastUtils.showShort("Open camera error")
            cameraDevice.close()
            this@VideoRecordActivity.cameraDevice = null
            this@VideoRecordActivity.finish()
        }

        override fun onOpened(cameraDevice: CameraDevice) {
            this@VideoRecordActivity.cameraDevice = cameraDevice
            // Skips starting a session on an activity that is already closing.
            if (!this@VideoRecordActivity.isFinishing) {
                this@VideoRecordActivity.startPreview()
                this@VideoRecordActivity.configureTransform(this@VideoRecordActivity.textureView.width, this@VideoRecordActivity.textureView.height)
            }
        }
    }

    /**
     * Installed only when the texture is not yet available, so the camera opens as soon as a
     * surface exists.
     */
    private val surfaceTextureListener: TextureView.SurfaceTextureListener = object : TextureView.SurfaceTextureListener {

        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, i: Int, i2: Int) {
            this@VideoRecordActivity.openCamera(i, i2)
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, i: Int, i2: Int) {
            this@VideoRecordActivity.configureTransform(i, i2)
        }

        // Returning true lets TextureView release the SurfaceTexture itself.
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean = true

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) = Unit
    }

    /**
     * Completion callback for the single autofocus-trigger capture sent from setupTouchFocus.
     */
    private val afCaptureCallback: CameraCaptureSession.CaptureCallback = object : CameraCaptureSession.CaptureCallback() {

        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) = this@VideoRecordActivity.run {
            super.onCaptureCompleted(session, request, result)
            // Cleared for any completed capture, so the next tap is accepted.
            focusing = false
            // after a tap-to-focus capture, reset the trigger and resume the preview
            if (request.tag == "FOCUS_TAG") {
                // The tag is cleared so later builds are not mistaken for focus captures. The
                // trigger is set back to idle so the repeating request does not restart autofocus
                // on every frame.
                previewRequestBuilder.setTag(null)
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE)
                // Restores the repeating preview that setupTouchFocus stopped.
                captureSession?.setRepeatingRequest(previewRequestBuilder.build(), null, null)
            }
        }

        override fun onCaptureFailed(session: CameraCaptureSession, request: CaptureRequest, failure: CaptureFailure) = this@VideoRecordActivity.run {
            super.onCaptureFailed(session, request, failure)
            focusing = false
        }
    }

    /**
     * Receives elapsed whole seconds from startProgressTimer.
     */
    inner class ProgressObserver : DefaultObserver<Any>() {

        override fun onNext(recordSecond: Any) {
            // The stream is typed Any, but the timer maps each tick to Int, so the cast holds.
            updateProgress((recordSecond as Number).toInt())
        }

        fun updateProgress(recordSecond: Int) {
            progressBar.progress = recordSecond
        }

        override fun onError(e: Throwable) {
            ActionLog.logError("video_progress", e.message)
        }

        override fun onComplete() {
            // A recording shorter than 2 seconds only triggers a warning. It is still stopped and
            // kept.
            if (progressBar.progress < 2) {
                ToastUtils.showShort("This video is too short.\nPlease record a video over 2 seconds.")
            }
            stopRecording()
        }
    }


    override fun getLayoutResId(): Int = R.layout.activity_video_record

    override fun shouldUseStatusBarCompat(): Boolean {
        return false
    }

    /**
     * Counts the device's camera ids once, for the reverse button.
     */
    override fun handleRouterIntent() {
        super.handleRouterIntent()
        val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        cameraCount = cameraManager.cameraIdList.size
    }

    override fun onPostInit() {
        super.onPostInit()
        iv_reverse.setOnClickListener {
            // Toggles between ids 0 and 1. With one camera, cameraCount is 1 and nextCamera is 1,
            // so nothing happens.
            val nextCamera = 1 - currentCamera
            if (cameraCount > nextCamera) {
                currentCamera = nextCamera
                closeCamera()
                // Reopens with the new id, now or when the texture becomes available.
                openCameraWhenReady()
            }
        }
        tv_cancel.setOnClickListener {
            if (recording) {
                stopRecording()
            }
            finish()
        }
        iv_album.setOnClickListener {
            RouterManager.openUrl(this, RouterUrlProvider.albumUrl(6))
            finish()
        }
        tv_rerecord.setOnClickListener {
            // Resets the progress bar and buttons and builds a new preview-only session.
            startPreview()
        }
        tv_use.setOnClickListener {
            // Returns the path only when a recording exists and none is in progress.
            if (videoPath != null && !recording) {
                val intent = Intent()
                intent.putExtra("videoPath", videoPath)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        setupTouchFocus()
        // Asks for camera and microphone first. startPreview does nothing until the camera has
        // opened, and onOpened starts it again anyway.
        withCameraPermission {
            startPreview()
        }
    }

    /**
     * Reacts only to ACTION_DOWN, and only when a session exists, no focus is pending and the
     * active array is known.
     */
    private fun setupTouchFocus() {
        textureView.touches { it.actionMasked == MotionEvent.ACTION_DOWN }
            .subscribe { touchEvent ->
                if (captureSession != null && !focusing && activeArraySize != null) {
                    // Re-reads the orientation in case the camera was switched since openCamera.
                    refreshCameraOrientation()

                    // map the touch point onto the sensor's active array
                    val focusRect = activeArraySize!!
                    val x: Int
                    val y: Int
                    // Touch position is scaled from view size to active-array size. With
                    // sensorOrientation 90 in landscape, a tap at x = 540 in a 1080-wide view on a
                    // 4000-wide array gives x = 2000; in portrait the view axes are rotated onto the
                    // sensor axes. Other orientations swap the array's width and height.
                    if (sensorOrientation == 90) {
                        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            x = (touchEvent.y / textureView.height * focusRect.width()).toInt()
                            y = ((1 - touchEvent.x / textureView.width) * focusRect.height()).toInt()
                        } else {
                            x = (touchEvent.x / textureView.width * focusRect.width()).toInt()
                            y = (touchEvent.y / textureView.height * focusRect.height()).toInt()
                        }
                    } else {
                        x = (touchEvent.x / textureView.width * focusRect.height()).toInt()
                        y = (touchEvent.y / textureView.height * focusRect.width()).toInt()
                    }
                    // Sets the metering square's size from the touch size. For example, touchMajor
                    // 40 and toolMinor 20 give a half size of 30, which is a 60-unit square.
                    val halfTouchSize = (touchEvent.touchMajor + touchEvent.toolMinor).toInt() / 2
                    // The left and top edges are clamped at 0. For example, x = 20 with a half
                    // size of 30 starts at 0, with the width kept at 60.
                    val focusArea = MeteringRectangle(
                        Math.max(x - halfTouchSize, 0),
                        Math.max(y - halfTouchSize, 0),
                        halfTouchSize * 2,
                        halfTouchSize * 2,
                        MeteringRectangle.METERING_WEIGHT_MAX - 1
                    )

                    // Stops the preview and sends one capture that cancels any running autofocus
                    // and turns autofocus off, before the new region is applied.
                    captureSession?.stopRepeating()
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL)
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF)
                    captureSession?.capture(previewRequestBuilder.build(), null, null)
                    // Regions are set only when the camera accepts one. Otherwise the trigger runs
                    // on the camera's default area.
                    if (afMeteringSupported) {
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, arrayOf(focusArea))
                    }
                    previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO)
                    // A single capture starts autofocus. The tag lets afCaptureCallback recognise
                    // it and restart the repeating preview.
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START)
                    previewRequestBuilder.setTag("FOCUS_TAG")
                    captureSession?.capture(previewRequestBuilder.build(), afCaptureCallback, null)

                    focusing = true
                }
            }
    }

    /**
     * Stops recording before closing the camera, so the recorder stops before its source session
     * and the recorder are closed and released.
     */
    override fun onPause() {
        if (recording) {
            stopRecording()
        }
        closeCamera()
        super.onPause()
    }

    /**
     * Hides the status bar and reopens the camera that onPause closed.
     */
    override fun onResume() {
        super.onResume()
        val decorView = window?.decorView
        decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        openCameraWhenReady()
    }

    /**
     * Opens the camera immediately if the texture already has a surface. Otherwise it defers to
     * onSurfaceTextureAvailable.
     */
    private fun openCameraWhenReady() {
        this@VideoRecordActivity.run {
            if (textureView.isAvailable) {
                openCamera(textureView.width, textureView.height)
            } else {
                textureView.surfaceTextureListener = surfaceTextureListener
            }
        }
    }

    /**
     * If building the request fails, the activity finishes and the exception is rethrown, and
     * startPreview catches it and returns. The returned surface is the builder's only target.
     */
    private fun createPreviewSurface(): Surface {
        try {
            val cameraDevice = cameraDevice
            previewRequestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        } catch (e: Exception) {
            finish()
            throw e
        }
        val surfaceTexture = textureView.surfaceTexture!!
        // Sizes the texture buffer to previewSize so the camera output matches the chosen preview
        // size.
        surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height)
        val surface = Surface(surfaceTexture)
        previewRequestBuilder.addTarget(surface)
        return surface
    }

    private fun startPreview() {
        progressBar.progress = 0
        iv_reverse.visibility = View.VISIBLE
        setRecordButtonsVisible(true)
        setPostRecordButtonsVisible(false)
        // If the device or texture is not ready, nothing is built here. onOpened calls this again
        // once the device opens.
        if (cameraDevice != null && textureView.isAvailable) {
            // Closes the old session, which may be a recording session, before creating a new one.
            closePreviewSession()
            val surface = try { createPreviewSurface() } catch (e: Exception) { return }
            cameraDevice!!.createCaptureSession(Collections.singletonList(surface), object : CameraCaptureSession.StateCallback() {

                override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
                    // Record clicks are bound only once a session exists.
                    bindRecordClicks()
                    captureSession = cameraCaptureSession
                    updatePreview()
                }

                override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {
                    ToastUtils.showShort("createCaptureSession onConfigureFailed")
                }
            }, null)
        }
    }

    @SuppressLint("MissingPermission")
    private fun openCamera(width: Int, height: Int) {
        val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            val cameraIdList = manager.cameraIdList
            if (cameraIdList.isEmpty()) {
                // no camera
            } else {
                // currentCamera indexes the id list directly, so it must be below its size.
                val cameraId = cameraIdList[currentCamera]
                // choose proper preview size and video size
                val characteristics = manager!!.getCameraCharacteristics(cameraId)
                val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                        ?: throw RuntimeException("Cannot get available preview/video sizes")

                // A missing value throws NullPointerException, a RuntimeException. It is caught
                // below, and its null message makes the handler return without a toast.
                sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)
                        ?: throw NullPointerException()

                activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
                val maxAfRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) ?: throw NullPointerException()

                afMeteringSupported = maxAfRegions >= 1

                // Picks the first 4:3 size whose short side is at most 1080, in either
                // orientation, or else the last listed size. For example, 1440x1080 passes because
                // 1080 * 4 / 3 = 1440, while 1920x1080 fails.
                val outputSizes = map.getOutputSizes(MediaRecorder::class.java)
                videoSize = outputSizes
                        .find {
                            if (it.width > it.height) {
                                it.width == it.height * 4 / 3 && it.height <= 1080
                            } else {
                                it.height == it.width * 4 / 3 && it.width <= 1080

                            }
                        } ?: outputSizes[outputSizes.size - 1]

                // The preview must share videoSize's aspect ratio and cover the view.
                previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture::class.java),
                        width, height, videoSize)

                val layoutParams = textureView.layoutParams as ConstraintLayout.LayoutParams
                // Shapes the view to the preview's aspect ratio. For a 1440x1080 preview this
                // gives "1.3333334" in landscape and "0.75" in portrait.
                layoutParams.dimensionRatio = if (this@VideoRecordActivity.resources.configuration.orientation== Configuration.ORIENTATION_LANDSCAPE) {
                    "${previewSize.width.toFloat()/previewSize.height.toFloat()}"
                } else {
                    "${previewSize.height.toFloat()/previewSize.width.toFloat()}"
                }
                this.textureView.layoutParams = layoutParams

                configureTransform(width, height)

                // Opening is asynchronous. stateCallback.onOpened starts the preview and reapplies
                // the transform.
                manager.openCamera(cameraId, stateCallback, null)
            }

        } catch (e: CameraAccessException) {
            ActionLog.logError("video_open", e.message)
            ToastUtils.showShort("Can't access the camera")
        } catch (e: RuntimeException) {
            ActionLog.logError("video_open", e.message)
            // When the exception has no message, the handler returns without a toast.
            ToastUtils.showShort(e.message ?: return)
        }
    }

    /**
     * Re-reads only the sensor orientation for the current camera id. Access errors are logged and
     * shown, and the old value is kept.
     */
    private fun refreshCameraOrientation() {
        val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            val cameraIdList = manager.cameraIdList
            if (cameraIdList.isEmpty()) {
            } else {
                val cameraId = cameraIdList[currentCamera]
                val characteristics = manager!!.getCameraCharacteristics(cameraId)
                sensorOrientation = characteristics.get(
                    CameraCharacteristics.SENSOR_ORIENTATION
                ) ?: throw NullPointerException()
            }
        } catch (e: CameraAccessException) {
            ActionLog.logError("video_refresh", e.message)
            ToastUtils.showShort("Can't access the camera")
        }
    }

    /**
     * Closes the session, then the device, then releases the recorder. The device reference is
     * cleared so later calls see it as closed.
     */
    private fun closeCamera() {
        try {
            closePreviewSession()
            cameraDevice?.close()
            cameraDevice = null
            // The lateinit recorder exists only after the first recording has been prepared.
            if (::mediaRecorder.isInitialized) {
                mediaRecorder.release()
            }
        } catch (e: InterruptedException) {
            ActionLog.logError("video_close", e.message)
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        }
    }

    /**
     * Sets auto control and autofocus modes on the shared builder and repeats it. This runs for
     * both the preview session and the recording session, and the builder's targets decide whether
     * frames also reach the recorder.
     */
    private fun updatePreview() {
        try {

            if (cameraDevice == null) {
                return
            }

            val builder = previewRequestBuilder
            previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO)

            captureSession?.setRepeatingRequest(builder.build(), object : CameraCaptureSession.CaptureCallback() {

                override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
                    super.onCaptureCompleted(session, request, result)
                }
            }, null)
        } catch (e: CameraAccessException) {
            ActionLog.logError("video_update", e.message)
            ToastUtils.showShort("Can not access camera ")
        }

    }

    /**
     * Keeps the options whose height equals width * h / w in integer maths and that cover the
     * view. Landscape options are compared with their sides swapped. It returns the smallest area
     * by CompareSizesByArea, or choices[0] if none qualify. For example, with a 1440x1080 ratio
     * and a 1080x1920 view, 1920x1440 qualifies: 1440 ≥ 1080, 1920 ≥ 1920, and 1920 * 1080 / 1440
     * = 1440.
     */
    private fun chooseOptimalSize(choices: Array<Size>, width: Int, height: Int, aspectRatio: Size): Size {

        val w = aspectRatio.width
        val h = aspectRatio.height
        val bigEnough = ArrayList<Size>()
        for (option in choices) {
            val condition = if (option.width > option.height) {
                option.height >= width && option.width >= height
            } else {
                option.width >= width && option.height >= height
            }
            if (option.height == option.width * h / w && condition) {
                bigEnough.add(option)
            }
        }

        return if (bigEnough.size > 0) {
            Collections.min(bigEnough, CompareSizesByArea())
        } else {
            choices[0]
        }
    }

    /**
     * Returns early without a device or a surface. Otherwise it hides the controls, replaces the
     * preview session and prepares a new recorder with a new file path.
     */
    private fun startRecording() {
        if (cameraDevice == null || !textureView.isAvailable) {
            return
        }
        iv_reverse.visibility = View.GONE
        iv_album.visibility = View.GONE
        tv_cancel.visibility = View.GONE
        tv_use.visibility = View.GONE
        tv_hint.visibility = View.GONE
        try {
            closePreviewSession()
            prepareRecorder()
            val surfaceTexture = textureView.surfaceTexture
            surfaceTexture!!.setDefaultBufferSize(previewSize.width, previewSize.height)
            val previewSurface = Surface(surfaceTexture)
            val recorderSurface = mediaRecorder.surface
            val surfaces = arrayListOf<Surface>(previewSurface, recorderSurface)


            // A TEMPLATE_RECORD builder replaces the preview builder and targets both the screen
            // and the recorder surface. Both surfaces must be in the session created next.
            previewRequestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            previewRequestBuilder.addTarget(previewSurface)
            previewRequestBuilder.addTarget(recorderSurface)
            cameraDevice?.createCaptureSession(
                surfaces,
                object : CameraCaptureSession.StateCallback() {

                    // The recorder starts only after the session holding its surface is configured
                    // and its repeating request is set. The button then shows a stop shape and the
                    // timer begins.
                    override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
                        captureSession = cameraCaptureSession
                        updatePreview()
                        iv_record.setPaddingAll(dpToPx(16))
                        iv_record.setImageResource(R.drawable.rectangle_red_corners_3dp)
                        recording = true
                        mediaRecorder.start()
                        startProgressTimer()
                    }

                    override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {
                        ToastUtils.showShort("Configure Failed, can't capture")
                    }
                }, null)
        } catch (e: CameraAccessException) {
            ActionLog.logError("video_start",e.message)
        } catch (e: IOException) {
            ActionLog.logError("video_start",e.message)
        }
    }

    /**
     * Switches the buttons to use and re-record, clears the flag and closes the session before
     * stopping the recorder.
     */
    private fun stopRecording() {
        setPostRecordButtonsVisible(true)
        setRecordButtonsVisible(false)
        recording = false
        tv_hint.setText(R.string.hint_record)
        iv_record.setPaddingAll(dpToPx(6))
        iv_record.setImageResource(R.drawable.circle_white)
        closePreviewSession()
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was received, for
            // example on a very short clip. Here it is only logged.
            mediaRecorder.stop()
            mediaRecorder.reset()
        } catch (e: Exception) {
            ActionLog.logError("video_stop", e.message)
            LogUtils.e(e)
        }
    }

    /**
     * The field is cleared even if stopping or closing throws, so callers can always create a new
     * session.
     */
    private fun closePreviewSession() {
        try {
            captureSession?.stopRepeating()
            captureSession?.close()
        } catch (e: Exception) {
            ActionLog.logError("video_closepre", e.message)
            e.printStackTrace()
        }
        captureSession = null
    }

    /**
     * RxPermissions emits true only when both permissions are granted. Any denial finishes the
     * screen.
     */
    private fun withCameraPermission(whenGranted: () -> Unit) {
        RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe({
                    if (it) {
                        whenGranted()
                    } else {
                        this@VideoRecordActivity.finish()
                    }
                })
    }

    private fun setRecordButtonsVisible(isVisible: Boolean) {
        arrayOf(tv_hint, tv_cancel, iv_record, iv_album).forEach {
            it.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    private fun setPostRecordButtonsVisible(isVisible: Boolean) {
        arrayOf(tv_use, tv_rerecord).forEach {
            it.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only display rotations 90 and 270 get a transform. Any other rotation applies the identity
     * matrix.
     */
    private fun configureTransform(viewWidth: Int, viewHeight: Int) {
        val rotation = windowManager.defaultDisplay.rotation
        val matrix = Matrix()
        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        // The buffer's width and height are swapped, because the preview size is given in the
        // sensor's landscape orientation.
        val bufferRect = RectF(0f, 0f, previewSize.height.toFloat(), previewSize.width.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            // Scales so the preview fills the view on its tighter axis, cropping the other.
            val scale = Math.max(
                viewHeight.toFloat() / previewSize.height,
                viewWidth.toFloat() / previewSize.width
            )
            matrix.postScale(scale, scale, centerX, centerY)
            // ROTATION_90 (value 1) gives -90 degrees, and ROTATION_270 (value 3) gives 90
            // degrees.
            matrix.postRotate((90 * (rotation - 2)).toFloat(), centerX, centerY)
        }
        textureView.setTransform(matrix)
    }

    /**
     * Clicks pass only when both permissions are granted. They are dropped after the lifecycle
     * ends and debounced by 150 ms, so a double tap toggles once.
     */
    private fun bindRecordClicks() {
        recordStopSignal = iv_record
                .clicks()
                .compose(RxPermissions(this).ensure(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
                .compose(bindToLifecycle())
                .debounce(150L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())

        // A false value, meaning permission was missing, is ignored.
        recordStopSignal!!.subscribe{
            if (it) {
                if (recording) {
                    stopRecording()
                } else {
                    startRecording()
                }
            }
        }
    }

    /**
     * MediaRecorder needs this call order: sources, then the output format, then the file, size
     * and encoders, and prepare last.
     */
    private fun prepareRecorder() {
        mediaRecorder = MediaRecorder()
        videoPath = createVideoFilePath()
        val rotation = windowManager.defaultDisplay.rotation
        // Sensor 90 with ROTATION_0 gives a hint of 90. Any sensor orientation other than 90 or
        // 270 leaves the hint unset.
        when (sensorOrientation) {
            90 -> mediaRecorder.setOrientationHint(rotationMap.get(rotation))
            270 -> mediaRecorder.setOrientationHint(inverseRotationMap.get(rotation))
        }
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setOutputFile(videoPath)
        // 5,000,000 bits per second at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(5000000)
        mediaRecorder.setVideoFrameRate(30)
        mediaRecorder.setVideoSize(videoSize.width, videoSize.height)
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder.prepare()
    }

    /**
     * Names the file with the current millisecond time. If there is no external movies directory,
     * it returns the bare name.
     */
    private fun createVideoFilePath(): String {
        val baseName = System.currentTimeMillis().toString() + ".mp4"
        val dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: return baseName
        return dir.absolutePath + "/" + baseName
    }

    /**
     * The interval emits 0 at once and then one value each second. takeUntil's predicate passes
     * through 60 and then completes, and ProgressObserver.onComplete then stops the recording.
     */
    private fun startProgressTimer() {
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .map { it.toInt() }
                .takeUntil { recordSecond -> recordSecond == 60 }
                .compose(this.bindUntilEvent(ActivityEvent.PAUSE))
                .compose { observable ->
                    recordStopSignal?.let {
                        observable.takeUntil(it)
                    } ?: let {
                        observable.takeUntil(iv_record.clicks())
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (ProgressObserver())
    }

}

// Degrees for each display rotation
private val rotationMap = SparseIntArray().apply {
    // Used when the sensor orientation is 90.
    append(Surface.ROTATION_0, 90)
    append(Surface.ROTATION_90, 0)
    append(Surface.ROTATION_180, 270)
    append(Surface.ROTATION_270, 180)
}

/**
 * Used when the sensor orientation is 270. Each value is rotationMap's value plus 180, modulo 360.
 * For example, ROTATION_180 gives 270 + 180 = 450, which becomes 90.
 */
private val inverseRotationMap = SparseIntArray().apply {
    append(Surface.ROTATION_0, 270)
    append(Surface.ROTATION_90, 180)
    append(Surface.ROTATION_180, 90)
    append(Surface.ROTATION_270, 0)
}
