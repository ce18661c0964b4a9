/*
 * Robolectric tests of the introduction edit page, run against the stub server's store. Before
 * each test, signIn signs in a seeded user. Each test sets introduceMaxNum in the client config
 * before the page opens, so the page reads that limit at start. The first test reaches the page
 * the way the profile does: it taps the link span after the introduction, takes the intent the
 * profile started for a result, and hands the page's result back to the profile. The second test
 * opens the page directly through open. Because the looper is paused, every asynchronous state is
 * waited for with await before it is asserted.
 */
package club.daltelio.ui.sns.profile;

import static club.daltelio.ui.sns.SnsTestData.await;
import static club.daltelio.ui.sns.SnsTestData.seeded;
import static club.daltelio.ui.sns.SnsTestData.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import club.daltelio.R;
import club.daltelio.stubserver.Store;
import club.daltelio.ui.sns.SnsTestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;


/**
 * Editing the profile introduction on its own page (/edit_introduce): the limit comes from the
 * client config, the text is saved to the server and shows on the own profile that opened the page,
 * and a text the server refuses keeps the page open with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EditIntroduceActivityTest {

    /**
     * The stub server's store: tests write its config and read back the signed-in user's fields
     * after a save.
     */
    private Store store;
    private Store.User maya;

    @Before
    public void signIn() {
        store = store();
        // The page edits maya.sign, so this object is what the assertions compare the page and the
        // profile against.
        maya = SnsTestData.signIn(seeded("Maya"));
    }

    /**
     * Builds the page with a "content" extra holding the starting text, then runs setup to create,
     * start and resume it.
     */
    private ActivityController<EditIntroduceActivity> open(String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditIntroduceActivity.class)
                .putExtra("content", content);
        return Robolectric.buildActivity(EditIntroduceActivity.class, intent).setup();
    }

    @Test
    public void savedIntroductionReachesTheServerAndShowsOnTheProfile() throws Exception {
        // The limit must be in the config before the page opens, because the page reads it at
        // start.
        store.config.addProperty("introduceMaxNum", 40);
        Intent own = new Intent(RuntimeEnvironment.getApplication(), SnsUserCenterActivity.class).putExtra("uid", maya.uid);
        SnsUserCenterActivity profile = Robolectric.buildActivity(SnsUserCenterActivity.class, own).setup().visible().get();
        TextView intro = profile.findViewById(R.id.sns_user_center_info_txt_introduce);
        // The profile fills in the introduction asynchronously, and editLink returns null until
        // the spanned text is in place, so the poll ends once the link exists.
        await(() -> editLink(intro) != null);
        editLink(intro).onClick(intro);
        // This request intent is reused twice: to build the edit page, and again to deliver the
        // page's result back to the profile.
        Intent toEdit = shadowOf(profile).getNextStartedActivityForResult().intent;
        EditIntroduceActivity page = Robolectric.buildActivity(EditIntroduceActivity.class, toEdit).setup().get();
        EditText edit = page.findViewById(R.id.edit_introduce_edit_introduce);
        TextView left = page.findViewById(R.id.edit_introduce_text_num);
        // The field starts with the user's current sign, loaded from the page's intent.
        await(() -> edit.getText().toString().equals(maya.sign));

        edit.setText("Vintage denim and city walks");
        // The counter shows what is left of the limit: the text has 28 characters, so 40 − 28 =
        // 12.
        assertEquals(String.valueOf(40 - "Vintage denim and city walks".length()), left.getText().toString());
        // The title bar's right button saves.
        page.findViewById(R.id.layout_title_ly_right).performClick();
        await(page::isFinishing);

        assertEquals("Vintage denim and city walks", maya.sign);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Robolectric does not route a finished activity's result to its caller, so the result is
        // fed to the profile by hand. startsWith is used because the edit link follows the text.
        shadowOf(profile).receiveResult(toEdit, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(intro.getText().toString().startsWith("Vintage denim and city walks"));
    }

    /** The edit link the own profile puts after its introduction. */
    private static ClickableSpan editLink(TextView intro) {
        // Returns null while the text is still plain, so callers can poll it.
        if (!(intro.getText() instanceof Spanned)) return null;
        ClickableSpan[] links = ((Spanned) intro.getText()).getSpans(0, intro.length(), ClickableSpan.class);
        // Only the first clickable span is taken, the one the profile appends.
        return links.length == 0 ? null : links[0];
    }

    @Test
    public void textOverTheLimitIsCutOnThePageAndRefusedByTheServer() throws Exception {
        store.config.addProperty("introduceMaxNum", 40);
        EditIntroduceActivity page = open("").get();
        EditText edit = page.findViewById(R.id.edit_introduce_edit_introduce);
        TextView left = page.findViewById(R.id.edit_introduce_text_num);
        // With empty starting content, the counter shows the whole limit of 40.
        await(() -> "40".equals(left.getText().toString()));

        // The field keeps only as many characters as the limit allows.
        edit.setText("0123456789012345678901234567890123456789-and-more");
        // The input has 49 characters; the field keeps the first 40, so nothing is left on the
        // counter.
        assertEquals(40, edit.getText().length());
        assertEquals("0", left.getText().toString());

        // The server lowers its limit after the page read it: the save is refused with its message.
        store.config.addProperty("introduceMaxNum", 10);
        // Captured so the test can show the refused save left the stored sign unchanged.
        String before = maya.sign;
        page.findViewById(R.id.layout_title_ly_right).performClick();
        // The refusal surfaces as a toast, so the wait ends when any toast appears.
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("At most 10 characters", ShadowToast.getTextOfLatestToast());
        // A refused save must not close the page.
        assertFalse(page.isFinishing());
        assertEquals(before, maya.sign);
    }
}
