/*
 * Puts a privacy experiment variant into the experiment_map cookie and clears any stored choice,
 * then calls PrivacyActivity's checkPrivacy from a plain activity. AppLooper.awaitStarted returns
 * the intent that starts PrivacyActivity, or null when none starts within the limit. The tests
 * build the activity from that intent and check its close button, its back handling and the choice
 * it stores.
 */
package club.daltelio.ui.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import club.daltelio.R;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.TestFFApplication;
import club.daltelio.ui.AppLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The privacy consent: shown when no choice is stored and the privacy experiment (cookie
 * experiment_map) asks for it, checked from the main screen; variant 2 can be closed, variant 3 only accepted.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PrivacyTest {

    /**
     * Stores -1 as the accepted-privacy value, the state with no choice made, and puts the variant
     * into the JSON's xvar field.
     */
    private static void experiment(String variant) {
        PreferenceStorageUtils.getInstance().setAcceptPrivacy(-1);
        CookieHelper.putCookie("experiment_map",
                "{\"xid\":\"BbtBcAsdQxOwXeIBi5imZQ\",\"xvar\":\"" + variant + "\",\"xname\":\"privacy\"}");
    }

    @Test
    public void closableConsentIsShownAndAcceptIsStored() throws Exception {
        experiment("2");
        // The check is run from a plain Activity built for the test rather than from the main
        // screen.
        PrivacyActivity.Companion.checkPrivacy(Robolectric.buildActivity(Activity.class).setup().get());
        Intent shown = AppLooper.awaitStarted(PrivacyActivity.class);
        assertNotNull(shown);
        // The variant is passed on as the type extra, 2 here, matching the closable screen.
        assertEquals(2, shown.getIntExtra("type", 0));

        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, shown).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.im_close).getVisibility());
        activity.findViewById(R.id.tv_accept).performClick();
        // Accepting stores 0 and finishes the screen.
        assertEquals(0, PreferenceStorageUtils.getInstance().getAcceptPrivacy());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mandatoryConsentHasNoCloseAndIgnoresBack() throws Exception {
        experiment("3");
        PrivacyActivity.Companion.checkPrivacy(Robolectric.buildActivity(Activity.class).setup().get());
        Intent shown = AppLooper.awaitStarted(PrivacyActivity.class);
        assertNotNull(shown);

        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, shown).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.im_close).getVisibility());
        // Variant 3 ignores back: the activity stays open until the user accepts.
        activity.onBackPressed();
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void nothingIsShownForOtherVariantsOrOnceAChoiceIsStored() throws Exception {
        experiment("1");
        PrivacyActivity.Companion.checkPrivacy(Robolectric.buildActivity(Activity.class).setup().get());
        // Variant 1 starts nothing within the 1_000 limit.
        assertNull(AppLooper.awaitStarted(PrivacyActivity.class, 1_000));

        experiment("2");
        // A stored choice of 1 is enough to suppress variant 2, which would otherwise show.
        PreferenceStorageUtils.getInstance().setAcceptPrivacy(1);
        PrivacyActivity.Companion.checkPrivacy(Robolectric.buildActivity(Activity.class).setup().get());
        assertNull(AppLooper.awaitStarted(PrivacyActivity.class, 1_000));
    }
}
