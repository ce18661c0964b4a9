/*
 * Shows the image named by the routed URI string in a uCrop view, with a square crop and with
 * rotation gestures turned off, and hands the cropped JPEG back to the caller. onPostInit sets up
 * the crop view and then the title bar. The title's right-hand action crops and saves the image.
 * On success the result URI goes back as the "uri" extra with RESULT_OK. On failure the result is
 * RESULT_CANCELED. The activity finishes in both cases. A separate button turns the image in steps
 * of -90 degrees.
 */
package club.daltelio.ui.sns.avatar

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import club.daltelio.R
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.VectorCompatTextView
import club.daltelio.routerannotaions.Router
import club.daltelio.routerannotaions.RouterParam
import club.daltelio.widget.CustomTitleLinearLayout
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.UCropView
import java.io.File
import kotlin.jvm.JvmField

@Router("/crop_image")
class CropImageActivity : BaseMVPActivity<CropImageContract.Presenter>(), CropImageContract.View {
    /**
     * Set by CropImageActivity$$Router.bind from the "uri" bundle entry, then parsed in
     * initCropView.
     */
    @RouterParam
    @JvmField
    var imageUri: String? = null

    private fun initCropView() {
        val uri = Uri.parse(imageUri)
        try {
            val cropImageView = findViewById<UCropView>(R.id.crop_view).cropImageView
            cropImageView.isRotateEnabled = false
            // A target ratio of 1.0 keeps the crop window square.
            cropImageView.targetAspectRatio = 1.0f
            // The cropped bitmap is capped at the screen's pixel width and height.
            cropImageView.setMaxResultImageSizeX(ScreenUtils.getScreenWidth())
            cropImageView.setMaxResultImageSizeY(ScreenUtils.getScreenHeight())
            // The output target is crop_temp.jpg in the cache directory, so each crop overwrites
            // the previous one.
            cropImageView.setImageUri(uri, Uri.fromFile(File(cacheDir, "crop_temp.jpg")))

            val overlayView = findViewById<UCropView>(R.id.crop_view).overlayView
            // Frame and grid are hidden, and a dim color of 0 is fully transparent, so nothing is
            // drawn over the image around the crop area.
            overlayView.setShowCropFrame(false)
            overlayView.setShowCropGrid(false)
            overlayView.setDimmedColor(0)
        } catch (e: Exception) {
            // A setup failure is logged and shown as a long toast, and the activity stays open.
            ActionLog.log("crop_init", e.message)
            Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
        }
        findViewById<VectorCompatTextView>(R.id.rotate_btn).setOnClickListener {
            // Only a NullPointerException is caught here; other exceptions from rotating
            // propagate.
            try {
                // Rotate by -90 degrees, then fit the image back into the crop bounds
                findViewById<UCropView>(R.id.crop_view).cropImageView
                    .postRotate(-90f)
                findViewById<UCropView>(R.id.crop_view).cropImageView.setImageToWrapCropBounds()
            } catch (e: NullPointerException) {
                ActionLog.log("crop_init", e.message)
                e.printStackTrace()
            }
        }
    }

    private fun initTitleView() {
        findViewById<CustomTitleLinearLayout>(R.id.header).setListener(object :
            CustomTitleLinearLayout.CustomTitleListener() {
            override fun onRightClick() {
                // Crops the current selection and writes it as a JPEG at quality 90 to the output
                // URI set in initCropView, then reports through the callback.
                findViewById<UCropView>(R.id.crop_view).cropImageView
                    .cropAndSaveImage(Bitmap.CompressFormat.JPEG, 90,
                        object : BitmapCropCallback {
                            override fun onBitmapCropped(
                                resultUri: Uri,
                                offsetX: Int,
                                offsetY: Int,
                                imageWidth: Int,
                                imageHeight: Int
                            ) {
                                val intent = Intent().apply {
                                    // The caller reads this result as a Parcelable Uri under the
                                    // "uri" key.
                                    putExtra("uri", resultUri)
                                }
                                setResult(RESULT_OK, intent)
                                finish()
                            }

                            override fun onCropFailure(t: Throwable) {
                                ActionLog.log("crop_init", t.message)
                                // A failed crop returns RESULT_CANCELED with no result intent, so
                                // the caller receives no "uri" extra.
                                setResult(Activity.RESULT_CANCELED)
                                finish()
                            }
                        })
            }

            override fun onBackClick() {
                finish()
            }
        })
        findViewById<CustomTitleLinearLayout>(R.id.header).setRightVisible(true)
        findViewById<CustomTitleLinearLayout>(R.id.header)
            .setRightView(R.layout.title_right_done)
    }

    override fun onPostInit() {
        super.onPostInit()
        initCropView()
        initTitleView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_crop_image
    }

    override fun createPresenter(): CropImageContract.Presenter {
        // The presenter adds no behavior beyond BasePresenter.
        return CropImagePresenter(this)
    }
}
