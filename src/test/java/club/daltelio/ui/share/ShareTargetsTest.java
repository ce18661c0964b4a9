/*
 * Drives each share path as a user would and checks the Intent it starts. tapTarget opens the
 * share dialog through ShareDialogUtils, lays out its list, clicks one target and returns the next
 * started activity. For targets that wrap their Intent in a chooser, chosen unwraps it. install
 * makes a target's package look present; a test that skips it sees that target as missing, and the
 * result listener then records what ShareDialogUtils reports into results. The Twitter and
 * Snapchat helpers are called directly, without the dialog.
 */
package club.daltelio.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import club.daltelio.R;
import club.daltelio.ui.share.model.ShareContent;

import com.facebook.CallbackManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sharing a note: the share dialog's targets (Facebook, Messenger, WhatsApp, More) and the
 * Twitter and Snapchat paths each hand the note's link to their target.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareTargetsTest {

    /**
     * The note's URL. It is passed to the dialog and set as the note's content_url, so each test
     * can compare a target's extras or query against it.
     */
    private static final String LINK = "https://app.store.example/sns/note/42";

    private Activity activity;
    /**
     * Pairs of (shareType, type) in the order the dialog's result listener reports them. JUnit
     * makes a new instance for each test, so index 0 is the first report of that test.
     */
    private final List<int[]> results = new ArrayList<>();

    /**
     * content_url holds the bare URL, while content holds text followed by the URL. The Facebook
     * test expects the quote as EXTRA_SUBJECT, and the More test expects content, not content_url,
     * as EXTRA_TEXT.
     */
    private static ShareContent note() {
        ShareContent c = new ShareContent();
        c.setContent_url(LINK);
        c.setContent("Look at this note " + LINK);
        c.setQuote("my note");
        c.setMessagerShowType(0);
        return c;
    }

    /**
     * Adds the package to the package manager and gives it an activity that answers ACTION_SEND of
     * text/plain aimed at that package, so the app's lookup for that target finds it.
     */
    private void install(String pkg) {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Share";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(pkg), ri);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the share dialog as the feed does and taps the target at the given position. */
    private Intent tapTarget(int position) {
        // The listener is set before show, so reports made during this tap land in this test's
        // results list.
        ShareDialogUtils.getInstance().setResultListener(new ShareDialogUtils.ShareResultInterface() {
            @Override
            public void shareResult(int shareType, int type) {
                results.add(new int[]{shareType, type});
            }
        }).show(activity, LINK, note(), CallbackManager.Factory.create());
        // show returns nothing to hold on to, so the newest dialog the shadow recorded is taken.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.share_dialog_rvl_share);
        // A list that was never measured and laid out has no view holders, so
        // findViewHolderForAdapterPosition would return null. A 1080-wide pass with up to 1920
        // height binds the targets these tests use, positions 0 to 3.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The looper is paused, so work the click posted to the main thread runs only here, before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This is null when the tap started nothing, which the missing-app tests rely on.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Asserts the chooser wrapper and returns the Intent inside it, which is the one the tests
     * inspect.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void facebookGetsTheLinkAndQuote() {
        install("com.facebook.katana");
        Intent sent = tapTarget(0);
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals(LINK, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("my note", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void messengerOpensItsDeepLinkWithTheEncodedLink() {
        install("com.facebook.orca");
        Intent sent = tapTarget(1);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertTrue(sent.getDataString().startsWith("fb-messenger://share?link=https%3A%2F%2Fapp.store.example%2Fsns%2Fnote%2F42"));
    }

    @Test
    public void whatsappGetsTheLinkAsText() {
        install("com.whatsapp");
        Intent sent = chosen(tapTarget(2));
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(LINK, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreOpensTheSystemShareSheetWithTheText() {
        Intent sent = chosen(tapTarget(3));
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertNull(sent.getPackage());
        assertEquals("Look at this note " + LINK, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void whatsappMissingReportsAFailedShareAndSendsNothing() {
        // No WhatsApp package is installed here, so the tap starts nothing and a single report
        // arrives with shareType 2 and type 2.
        Intent sent = tapTarget(2);
        assertNull(sent);
        assertEquals(1, results.size());
        assertEquals(2, results.get(0)[0]);
        assertEquals(2, results.get(0)[1]);
    }

    @Test
    public void messengerMissingSendsNothing() {
        assertNull(tapTarget(1));
        // Only the second value of the first report is checked here; it matches the value in the
        // WhatsApp missing case.
        assertEquals(2, results.get(0)[1]);
    }

    @Test
    public void twitterOpensTheTweetPageWithTextAndLink() {
        // Called without the dialog and with a null listener. The tweet page opens as a VIEW
        // Intent whose url query parameter, once decoded, equals the note's URL.
        TwitterShareUtils.INSTANCE.shareToTwitter(activity, note(), null);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("twitter.com", sent.getData().getHost());
        assertEquals(LINK, sent.getData().getQueryParameter("url"));
    }

    @Test
    public void snapchatWithoutACachedImageFails() {
        // A one-element array lets the anonymous listener write the error code; 0 means no failure
        // was reported.
        final int[] failed = {0};
        ShareContent c = note();
        c.setImage_url("https://img.example/none.jpg");
        // The image URL was never downloaded, so no cached file exists. The failure is asserted
        // straight after the call without idling the looper, so the test expects it before the
        // call returns.
        SnapChatShareUtils.INSTANCE.shareToSnapchat(activity, c, new BaseShareListenerImpl() {
            @Override
            public void onShareFailed(int errorCode, String msg) {
                failed[0] = errorCode;
            }
        });
        assertEquals(-2, failed[0]);
    }
}
