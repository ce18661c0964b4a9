/*
 * Guards a Dialog against a finished host. show finds the Activity behind the context by
 * unwrapping ContextWrappers and does nothing when that activity is finishing or destroyed.
 * dismiss swallows the IllegalArgumentException raised when the window is already gone.
 */
package club.daltelio.baselibrary.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * A Dialog that is shown only while its activity is alive, and whose dismiss after the activity
 * has gone does not crash.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private Activity activity() {
        Context context = getContext();
        // Unwraps layers such as a ContextThemeWrapper around the activity and stops at the first
        // non-wrapper, so e.g. an application context yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void show() {
        Activity activity = activity();
        // When no activity is found, the dialog is shown anyway.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already detached with its activity.
        }
    }
}
