package club.daltelio.ui.message.other;

import static club.daltelio.media.MediaTestSupport.open;
import static club.daltelio.media.MediaTestSupport.signIn;
import static club.daltelio.media.MediaTestSupport.texts;
import static club.daltelio.media.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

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
}
