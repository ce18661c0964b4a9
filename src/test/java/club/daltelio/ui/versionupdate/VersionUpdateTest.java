/*
 * Calls the update check with pairs of suggested and forced versions on a freshly built host
 * screen, then reads back the latest dialog still showing. The check remembers a suggestion
 * already offered while the app runs. So the first test depends on its order: suggested, suggested
 * again, then forced.
 */
package club.daltelio.ui.versionupdate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import club.daltelio.ui.selectcity.SelectCityActivity;

/**
 * The version update prompt as the main screen's presenter raises it with the server's suggested and
 * forced versions: an older app (8.0.5 in the manifest) first tries the Play flow, which reports no
 * update here, and then shows the app's own dialog. (The host is any open screen of the app.)
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VersionUpdateTest {

    private static SelectCityActivity screen() {
        // Extras the select-city screen needs to start; it only serves as the host here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class)
                .putExtra("router_page_name", "select_city").putExtra("country_id", 2);
        return Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
    }

    private static Dialog check(String suggested, String forced) {
        VersionUpdateUtils.INSTANCE.checkVersion(suggested, forced, screen());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was raised or the latest one is no longer showing, so a test
        // can assert that no prompt appeared.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void aSuggestedUpdateIsOfferedOnceAndAForcedOneCannotBeDismissed() {
        // 8.1.0 is newer than the installed 8.0.5, so a cancellable dialog with a message appears.
        Dialog suggested = check("8.1.0", "");
        assertTrue(((TextView) suggested.findViewById(android.R.id.message)).getText().length() > 0);
        assertTrue(shadowOf(suggested).isCancelable());
        // while the app runs, a suggestion is not offered again; a forced update still is
        assertSame(suggested, check("8.2.0", ""));
        // A forced update raises a new dialog that cannot be cancelled.
        Dialog forced = check("", "9");
        assertNotSame(suggested, forced);
        assertFalse(shadowOf(forced).isCancelable());
    }

    @Test
    public void noPromptForTheSameOrAnOlderOrAMalformedVersion() {
        // 8.0.5 equals the installed version and 8.0 is older, so neither one prompts.
        assertNull(check("8.0.5", "8.0"));
        // A version with a non-numeric part such as "x" raises no prompt.
        assertNull(check("8.x", ""));
    }
}
