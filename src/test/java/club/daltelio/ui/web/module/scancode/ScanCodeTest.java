/*
 * Drives the page's QR scan request end to end up to the scanner screen, and checks how the
 * scanner ends when it cannot produce a result. A host activity is started, camera permission is
 * granted, and ScanCodeModule is asked to scan; the intent it starts for a result is captured and
 * then used to start ScanCodeActivity itself. The camera feature flag is set only after that
 * capture, just before the scanner is built, so that it is in place when the scanner is set up.
 */
package club.daltelio.ui.web.module.scancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import club.daltelio.ui.selectcity.SelectCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * The QR scanner as the JS bridge's "scanCode" reaches it: ScanCodeModule asks for the camera,
 * opens ScanCodeActivity for request 1105 and hands the scanned text back to the page's callback.
 * The host is a screen of the app (any BaseActivity can host a page's bridge calls).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScanCodeTest {
    /**
     * The application whose shadow receives the camera permission and whose package manager has
     * its camera feature toggled.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A one-slot array so that the callback lambda can store the scanned text, since a lambda
     * cannot assign to a local variable.
     */
    private final String[] answer = new String[1];

    private SelectCityActivity host() {
        // The host screen is started with its router URL and name extras and a country id.
        Intent intent = new Intent(app, SelectCityActivity.class)
                .putExtra("router_page_url", "cfprime://club/select_city")
                .putExtra("router_page_name", "select_city")
                .putExtra("country_id", 2);
        return Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
    }

    private Intent scan(SelectCityActivity host) {
        // The permission is granted before the request, so the module starts the scanner instead
        // of stopping at a permission prompt, which would leave no started intent to read.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        new ScanCodeModule().handleScanRequest(host, "", data -> answer[0] = data);
        shadowOf(Looper.getMainLooper()).idle();
        // The intent the host started for a result must name ScanCodeActivity, and it is returned
        // so that the scanner is built from exactly that intent and its extras.
        Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());
        return scan;
    }

    @Test
    public void withoutACameraTheScannerClosesWithoutAResult() {
        SelectCityActivity host = host();
        Intent scan = scan(host);
        // With no camera, the scanner finishes during setup and reports RESULT_CANCELED.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, scan).setup().get();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }

    @Test
    public void anEmptyScanIsACancel() {
        SelectCityActivity host = host();
        Intent scan = scan(host);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, scan).setup().get();
        // A successful scan whose text is empty is handled the same way as a cancel: the screen
        // finishes with RESULT_CANCELED instead of returning the text.
        scanner.onScanQRCodeSuccess("");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }
}
