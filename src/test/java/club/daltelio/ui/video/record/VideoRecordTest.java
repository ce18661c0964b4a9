/*
 * Records a three-second video on an emulated camera and checks that the recorder hands the file
 * back to its caller. Two shadows fill in device behaviour: the encoder writes bytes to its output
 * file when stopped, and a capture session opened without a handler calls back on the caller's
 * looper. The RxJava computation scheduler is swapped for a test clock, so the recorder's timed
 * work moves only when the test advances it. After each advance the test waits for the view state
 * to show the effect. Camera and permissions are set up before each test, and the scheduler hook
 * is reset after it.
 */
package club.daltelio.ui.video.record;

import static club.daltelio.media.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import club.daltelio.R;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {VideoRecordTest.Encoder.class, VideoRecordTest.Device.class})
public class VideoRecordTest {

    /** The device's encoder: what it recorded lands in the file the app set as output. */
    @Implements(MediaRecorder.class)
    public static class Encoder extends ShadowMediaRecorder {
        /**
         * Runs the normal shadow stop, then writes 64 KiB of zero bytes to the path the recorder
         * was given, so the later length check sees a non-empty file.
         */
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[64 * 1024]);
            } catch (Exception e) {
                // A write failure is rethrown unchecked, so the stop, and with it the test, fails.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The camera: as on a device, a session opened without a handler calls back on the caller's looper. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
    public static class Device extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws CameraAccessException {
            // With a null handler, callbacks go to the looper of the calling thread.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    // Virtual time for RxJava: nothing scheduled on the computation scheduler runs until
    // advanceTimeBy is called.
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void device() {
        // Every request for the computation scheduler now receives the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Camera and microphone permissions are granted up front so the recorder does not stop to
        // ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(back);
        // The back camera offers 1440x1080 and 1280x720 outputs for the recorder to choose from.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1440, 1080)).addOutputSize(new Size(1280, 720)).build());
        // Sensor orientation, active array, autofocus regions and hardware level are filled in so
        // these characteristics return values when the recorder reads them.
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Registers the configured characteristics as camera "0".
        shadowOf(cameras).addCamera("0", back);
    }

    @After
    public void reset() {
        // Removes the scheduler hook so other tests get the real computation scheduler.
        RxJavaPlugins.reset();
    }

    @Test
    public void recordingProducesAFileThatIsHandedBack() throws Exception {
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class).setup().get();
        // the display makes the preview surface available
        TextureView preview = recorder.findViewById(R.id.textureView);
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        // The listener is called directly with a 1080-wide, 1440-tall surface, which triggers the
        // recorder's camera setup.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1080, 1440);
        // Opening the camera is asynchronous, and the device becomes non-null once it has opened.
        waitUntil("the camera preview", () -> recorder.getCameraDevice() != null);

        recorder.findViewById(R.id.iv_record).performClick();
        // Moves the clock 200 ms so work the tap scheduled on the computation scheduler can run.
        clock.advanceTimeBy(200, TimeUnit.MILLISECONDS);
        // The hint is hidden once recording has started.
        waitUntil("recording", () -> recorder.findViewById(R.id.tv_hint).getVisibility() != android.view.View.VISIBLE);
        // Three seconds of virtual time, after which the progress bar is expected to read 3.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        waitUntil("three seconds on the bar", () -> ((ProgressBar) recorder.findViewById(R.id.progressBar)).getProgress() == 3);

        // A second tap on the same button stops recording, which runs the Encoder stop above and
        // writes the file.
        recorder.findViewById(R.id.iv_record).performClick();
        clock.advanceTimeBy(200, TimeUnit.MILLISECONDS);
        // The use button shows once the stop has completed.
        waitUntil("the stop", () -> recorder.findViewById(R.id.tv_use).isShown());
        recorder.findViewById(R.id.tv_use).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // The result carries the file path under videoPath. The name must end in .mp4, and the
        // file must hold the bytes the Encoder wrote.
        File video = new File(shadowOf(recorder).getResultIntent().getStringExtra("videoPath"));
        assertTrue(video.getName().endsWith(".mp4"));
        assertTrue("the recording was written", video.length() > 0);
        assertTrue(recorder.isFinishing());
    }
}
