/*
 * Signs in as maya and opens one box's message list by a deep link whose boxKey and title pick the
 * box. The second test finds the empty News channel in the Store's channels, adds a message, pulls
 * to refresh and checks that the empty-box text goes away. The message is removed again in
 * finally, so the shared Store's News box is left as it was.
 */
package club.daltelio.ui.message.other;

import static club.daltelio.media.MediaTestSupport.open;
import static club.daltelio.media.MediaTestSupport.signIn;
import static club.daltelio.media.MediaTestSupport.texts;
import static club.daltelio.media.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import club.daltelio.R;
import club.daltelio.TestFFApplication;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MessageBoxTest {

    @Test
    public void messageBoxListsItsMessages() throws Exception {
        signIn(TestFFApplication.server.store.userByAccount("maya@shop.test").uid);
        Activity box = open(MessageDetailsActivity.class, "cfprime://club/message_list?boxKey=Orders&title=Orders");
        waitUntil("the Orders messages", () -> texts(box).contains("Order shipped"));
        assertTrue(texts(box).contains("Your order is on its way."));
    }

    @Test
    public void aRefreshThatBringsMessagesToAnEmptyBoxHidesItsNoMessageText() throws Exception {
        signIn(TestFFApplication.server.store.userByAccount("maya@shop.test").uid);
        Activity box = open(MessageDetailsActivity.class, "cfprime://club/message_list?boxKey=News&title=News");
        View noMessage = box.findViewById(R.id.message_details_ly_no_message);
        // The refresh must start from an empty box, so the no-message view has to be showing
        // first.
        waitUntil("the empty News box", noMessage::isShown);

        JsonArray news = null;
        // Finds the channel titled News; its messages array is what the server returns for that
        // box.
        for (JsonElement ch : TestFFApplication.server.store.channels) {
            if (ch.getAsJsonObject().get("title").getAsString().equals("News")) news = ch.getAsJsonObject().getAsJsonArray("messages");
        }
        JsonObject message = new JsonObject();
        message.addProperty("title", "New arrivals");
        message.addProperty("content", "Fresh styles are in.");
        message.addProperty("url", TestFFApplication.server.getBaseUrl() + "pages/new");
        message.addProperty("templateType", "text");
        // Times are millisecond strings. gmtExpire is one day (86,400,000 ms) later, so the
        // message is still current when the list loads.
        message.addProperty("gmtCreate", String.valueOf(System.currentTimeMillis()));
        message.addProperty("gmtExpire", String.valueOf(System.currentTimeMillis() + 86_400_000L));
        news.add(message);
        try {
            // autoRefresh starts the pull-to-refresh as a swipe would, which reloads the box from
            // the server.
            box.<SmartRefreshLayout>findViewById(R.id.message_details_refreshLayout).autoRefresh();
            waitUntil("the new message", () -> texts(box).contains("New arrivals"));
            assertFalse("the no-message text is gone", noMessage.isShown());
        } finally {
            news.remove(message);
        }
    }
}
