/*
 * Checks the pay page's confirm step: PayPagePresenter posts payment/confirm for an order and
 * reports the result to its view through showPayResult. The view is a dynamic proxy that puts each
 * showPayResult argument array into a queue, which leave polls while running main-looper work. One
 * test checks what the server stored for the order, and the other swaps the route for a failing
 * one and restores it.
 */
package club.daltelio.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import club.daltelio.TestFFApplication;
import club.daltelio.stubserver.StubServer;
import club.daltelio.ui.pay.presenter.PayPagePresenter;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Leaving the pay page: the presenter posts payment/confirm for the order, the server records it,
 * and the page is told where to go (the order list the server names).
 */
@RunWith(RobolectricTestRunner.class)
public class PayConfirmTest {

    /**
     * Holds up to four results; add on a full queue throws IllegalStateException.
     */
    private final BlockingQueue<Object[]> shown = new ArrayBlockingQueue<>(4);

    /** The pay page's side of the contract: records what showPayResult is given. */
    private PayContract.View page() {
        return (PayContract.View) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PayContract.View.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("showPayResult")) shown.add(args);
                    // Methods other than showPayResult get false, 0 or null according to their
                    // return type.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null;
                });
    }

    private Object[] leave(String order, String url) throws InterruptedException {
        new PayPagePresenter(page()).confirmPayment(order, url);
        Object[] r = null;
        // Polls about 10 seconds: each round idles the main looper, then waits up to 50 ms for a
        // result.
        for (int i = 0; i < 200 && r == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            r = shown.poll(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("no answer to payment/confirm", r != null);
        return r;
    }

    @Test
    public void leavingAnUnpaidOrderRecordsItAndOpensTheUnpaidOrders() throws Exception {
        Object[] r = leave("SO-1001", "https://secure.paytm.example/pay?o=SO-1001");

        // The first argument to showPayResult is 2 here, and the second is the page to open next.
        assertEquals(2, r[0]);
        assertTrue((String) r[1], ((String) r[1]).startsWith("user_center/orders?type=unpaid"));
        JsonObject order = TestFFApplication.server.store.orders.get("SO-1001");
        // The server keeps the order as unpaid and stores the URL the user left from.
        assertEquals("unpaid", order.get("state").getAsString());
        assertEquals("https://secure.paytm.example/pay?o=SO-1001", order.get("leftAt").getAsString());
        assertTrue(TestFFApplication.server.servedPaths().contains("POST /payment/confirm"));
    }

    @Test
    public void aConfirmationThatFailsStillClosesThePage() throws Exception {
        StubServer.Route confirm = TestFFApplication.server.routeAt("payment/confirm");
        // Every confirm request fails with a 500 until the route is restored in finally.
        TestFFApplication.server.route("payment/confirm", c -> { throw new StubServer.ApiError(500, 500, "down"); });
        try {
            // The page still receives a result, with 0 as its first argument, even though the
            // request failed.
            assertEquals(0, leave("SO-1002", "https://secure.paytm.example/pay?o=SO-1002")[0]);
        } finally {
            TestFFApplication.server.route("payment/confirm", confirm);
        }
    }
}
