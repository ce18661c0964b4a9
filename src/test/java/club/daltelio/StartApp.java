/*
 * Runs the app under Robolectric as a manual tool rather than as a check. start builds the intent
 * from system properties, open resolves and creates the first activity, and follow chases the
 * activities each one starts while moving the clock. The optional typing, clicking and PNG capture
 * then act on whichever activity ended on top. find and texts walk the view tree depth first: find
 * locates a view by id name or exact text, and texts prints the visible texts.
 */
package club.daltelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import club.daltelio.ui.AppLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (see README): boots the app from its manifest under Robolectric with the stub
 * server running, opens the launcher activity or the link/route given, follows the activities the app
 * starts, and prints the top activity with its visible texts. Optional: click a view (by id name or
 * text), type into a field, save a PNG of the screen. Not part of the test run (surefire excludes it).
 *
 * -Dstart.link=cfprime://club/sns | /sns   -Dstart.type=id_name=text   -Dstart.click=id_name|text
 * -Dstart.png=/tmp/screen.png
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String link = System.getProperty("start.link", "");
        Intent intent;
        // With no link, it builds the launcher intent limited to this app, as a tap on the icon
        // would send.
        if (link.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            if (link.startsWith("/")) link = "cfprime://club" + link;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        Activity top = open(intent);
        String type = System.getProperty("start.type", "");
        if (!type.isEmpty() && top != null) {
            // Splits at the first '=' only, so id_name=a=b types a=b into the field id_name.
            String[] parts = type.split("=", 2);
            View field = find(top.getWindow().getDecorView(), top, parts[0]);
            // Only an EditText is filled; the printed line shows false when the key matched
            // another kind of view or none.
            if (field instanceof EditText) ((EditText) field).setText(parts[1]);
            System.out.println("typed into " + parts[0] + ": " + (field instanceof EditText));
        }
        String click = System.getProperty("start.click", "");
        if (!click.isEmpty() && top != null) {
            View view = find(top.getWindow().getDecorView(), top, click);
            System.out.println("clicked " + click + ": " + (view != null && view.performClick()));
            // The click may start another screen, so the chain is followed again from the current
            // top.
            top = follow(top);
        }
        print(top);
        String png = System.getProperty("start.png", "");
        if (!png.isEmpty() && top != null) {
            View root = top.getWindow().getDecorView().getRootView();
            // Sizes are clamped to 1 because Bitmap.createBitmap rejects a zero width or height,
            // as a root that was never laid out would have.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + png);
        }
    }

    /** Starts the activity the intent resolves to and follows the ones it starts. */
    private Activity open(Intent intent) throws Exception {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        // Nothing in the manifest matches, for example a link with an unknown host; the method
        // prints a line and returns null, and the later steps skip a null top.
        if (found.isEmpty()) {
            System.out.println("no activity handles " + intent);
            return null;
        }
        // When several activities accept the intent, the first match wins.
        String name = found.get(0).activityInfo.name;
        try {
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            return follow(Robolectric.buildActivity(cls, intent).setup().get());
        } catch (ClassNotFoundException notBuilt) {
            System.out.println(name + " is not in this build yet (build-excludes.txt)");
            return null;
        }
    }

    /** Lets the clock move and opens each activity that the current one started, up to ten. */
    private Activity follow(Activity top) throws Exception {
        // At most ten hops, so two screens that start each other cannot loop forever; each hop
        // moves the clock 3 s so that delayed starts, such as the splash's, fire.
        for (int i = 0; i < 10; i++) {
            AppLooper.moveClock(3_000);
            // Starts made through the application context are checked before those made by the
            // current activity.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = top == null ? null : shadowOf(top).getNextStartedActivity();
            // The chain ends when nothing was started, or when an implicit intent without a
            // component was; the implicit one is not resolved.
            if (next == null || next.getComponent() == null) break;
            System.out.println("started " + next.getComponent().getClassName() + " " + next.toUri(0));
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The newly built activity becomes top; the previous one stays alive and is not
            // finished.
            top = Robolectric.buildActivity(cls, next).setup().get();
        }
        // A last 3 s lets the final screen's delayed work and loads settle before it is read.
        AppLooper.moveClock(3_000);
        return top;
    }

    private static View find(View view, Activity activity, String key) {
        // getIdentifier returns 0 when the package has no id of that name, which skips the id
        // lookup.
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        // An id match anywhere in the subtree wins over a text match, so the text search only runs
        // when the id is absent.
        if (id != 0 && view.findViewById(id) != null) return view.findViewById(id);
        // Matches the whole text exactly; contentEquals compares the String with a CharSequence
        // that may be styled.
        if (view instanceof TextView && key.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), activity, key);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(Activity top) {
        if (top == null) return;
        System.out.println("top activity: " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
        texts(top.getWindow().getDecorView(), top);
    }

    private static void texts(View view, Activity activity) {
        // Hidden views are skipped with their whole subtrees, and isShown is also false for a view
        // under a hidden parent.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = "";
            try {
                // This throws for a view without an id, or for an id it cannot name; the name then
                // stays empty.
                name = activity.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException noName) {
                // a view without a resource id
            }
            System.out.println("  [" + name + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
