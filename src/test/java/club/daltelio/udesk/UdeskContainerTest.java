package club.daltelio.udesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import club.daltelio.R;
import club.daltelio.TestFFApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The customer-service sheet: it opens the app's udesk page and hands an order the page picks
 * (JS "sendUdeskMessage") to the listener it was opened with.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UdeskContainerTest {

    @Test
    public void sheetLoadsTheUdeskPageAndPassesThePickedOrderOn() throws Exception {
        List<OrderMessage> picked = new ArrayList<>();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each order the sheet hands on is appended to the list, so its size counts deliveries.
        UdeskContainerDialogFragment sheet = new UdeskContainerDialogFragment(picked::add);
        sheet.show(host.getSupportFragmentManager(), "udesk");
        // Runs the pending fragment transaction so the dialog and its web view exist before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TestFFApplication.server.getBaseUrl() + "pages/udesk", UdeskContainerDialogFragmentKt.getUdeskUrl());
        assertEquals(UdeskContainerDialogFragmentKt.getUdeskUrl(), shadowOf(sheet.webView).getLastLoadedUrl());
        View close = sheet.getDialog().findViewById(R.id.iv_close);
        assertNotNull(close);

        WebViewClient client = shadowOf(sheet.webView).getWebViewClient();
        client.onPageFinished(sheet.webView, UdeskContainerDialogFragmentKt.getUdeskUrl());
        // The queue-message URL makes the bridge ask the page for its queue; the next URL carries
        // the answer.
        client.shouldOverrideUrlLoading(sheet.webView, "yy://__QUEUE_MESSAGE__/");
        JSONObject order = new JSONObject().put("name", "Lamp").put("goodsId", "g-9").put("url", "pages/p/9");
        JSONObject msg = new JSONObject().put("handlerName", "sendUdeskMessage").put("data", order.toString());
        // The answer is a URL-encoded JSON array holding one message; encoded plus signs become
        // %20 because URLEncoder writes spaces as +.
        client.shouldOverrideUrlLoading(sheet.webView, "yy://return/_fetchQueue/"
                + URLEncoder.encode("[" + msg + "]", "UTF-8").replace("+", "%20"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, picked.size());
        assertEquals("g-9", picked.get(0).getGoodsId());
        assertEquals("Lamp", picked.get(0).getName());

        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Any one of these counts as closed, since dismissal may leave the fragment removing,
        // without a dialog, or with a hidden dialog.
        assertTrue(sheet.isRemoving() || sheet.getDialog() == null || !sheet.getDialog().isShowing());
    }

    @Test
    public void aSheetTheSystemRecreatesWithoutItsListenerCloses() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        new UdeskContainerDialogFragment(order -> { }).show(host.get().getSupportFragmentManager(), "udesk");
        shadowOf(Looper.getMainLooper()).idle();

        // Destroys and rebuilds the activity, so the fragment manager restores the sheet without
        // the listener passed to its constructor.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("udesk"));
    }
}
