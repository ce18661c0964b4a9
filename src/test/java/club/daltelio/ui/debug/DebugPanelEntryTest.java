/*
 * Checks the hidden way into DebugPanelActivity from the country screen. Thirty taps on the centre
 * title bring up a password dialog. A wrong password only shows a toast and starts nothing, while
 * the accepted one starts the debug panel.
 */
package club.daltelio.ui.debug;

import static club.daltelio.media.MediaTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import club.daltelio.R;
import club.daltelio.ui.setting.SelCountryActivity;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DebugPanelEntryTest {

    @Test
    public void thePanelOpensAfterThirtyTitleTapsAndTheRightPasswordOnly() throws Exception {
        Activity countries = open(SelCountryActivity.class, "cfprime://club/select_country");
        View title = countries.findViewById(R.id.layout_title_txt_title_center);
        // Idling after every tap lets each tap's posted work run before the next tap arrives.
        for (int i = 0; i < 30; i++) {
            title.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The latest dialog shown is taken to be the password dialog that the taps brought up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.debug_verify_edt_password);
        password.setText("123456");
        dialog.findViewById(R.id.debug_verify_btn_password).performClick();
        assertEquals("please input right password", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity also removes what it returns, so the later check sees only what
        // the second click started.
        assertNull(shadowOf(countries).getNextStartedActivity());

        password.setText("331215");
        dialog.findViewById(R.id.debug_verify_btn_password).performClick();
        Intent next = shadowOf(countries).getNextStartedActivity();
        assertEquals(DebugPanelActivity.class.getName(), next.getComponent().getClassName());
    }
}
