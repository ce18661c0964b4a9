/*
 * Runs the language, gender and country page opened by its route. Continuing with a gender and a
 * country saves both and closes the page, while continuing without a gender shows a prompt and
 * keeps the page open. Both tests wait for the country list to load and then click a country by
 * its visible text.
 */
package club.daltelio.ui.splash;

import static club.daltelio.media.MediaTestSupport.clickText;
import static club.daltelio.media.MediaTestSupport.open;
import static club.daltelio.media.MediaTestSupport.texts;
import static club.daltelio.media.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import club.daltelio.R;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OnboardingTest {

    @Test
    public void theChosenGenderAndCountryAreSaved() throws Exception {
        LanguageGenderSettingActivity page = open(LanguageGenderSettingActivity.class, "cfprime://club/language_country_setting");
        // The countries arrive after the page opens, so clicking before they are listed would find
        // nothing.
        waitUntil("the countries", () -> texts(page).contains("United States"));
        page.findViewById(R.id.male_select).performClick();
        clickText(page, "United States");
        page.findViewById(R.id.btn_continue).performClick();
        // The visible name "United States" is stored as the code "us", and the male button is
        // stored as "M".
        assertEquals("us", PreferenceStorageUtils.getInstance().getCountryCode());
        assertEquals("M", PreferenceStorageUtils.getInstance().getSelectGender());
        assertTrue(page.isFinishing());
    }

    @Test
    public void continuingWithoutAGenderOnlyAsksForIt() throws Exception {
        LanguageGenderSettingActivity page = open(LanguageGenderSettingActivity.class, "cfprime://club/language_country_setting");
        waitUntil("the countries", () -> texts(page).contains("United States"));
        clickText(page, "United States");
        page.findViewById(R.id.btn_continue).performClick();
        // Without a gender, continue shows the guide toast and the page stays open even though a
        // country was chosen.
        assertEquals(page.getString(R.string.guide_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }
}
