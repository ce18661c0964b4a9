package club.daltelio.stubserver;

import com.google.gson.JsonObject;

/**
 * payment/confirm, posted by the pay page (PayPagePresenter) when the user leaves it: records the
 * order and the page it was left on, and answers as PayInfo (not a BaseResponse): code 2 opens
 * the url in a web page: the paid order list once the order is paid, else the unpaid one.
 */
final class PayRoutes {
    private PayRoutes() {
    }

    static void install(StubServer s) {
        s.route("payment/confirm", c -> {
            String name = c.str("order_name");
            if (name == null || name.isEmpty()) throw StubServer.ApiError.business(400, "order_name is required");
            JsonObject order = c.store.orders.computeIfAbsent(name, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("state", "unpaid");
                return o;
            });
            order.addProperty("leftAt", c.str("url"));
            order.addProperty("confirms", order.has("confirms") ? order.get("confirms").getAsInt() + 1 : 1);
            JsonObject out = new JsonObject();
            out.addProperty("code", 2);
            out.addProperty("url", "user_center/orders?type=" + order.get("state").getAsString() + "&_t=" + System.currentTimeMillis());
            return StubServer.Reply.raw(out);
        });
    }
}
