/*
 * Shows a two-button AlertDialog that cannot be cancelled and reports the pressed button through
 * DialogCallback. The callback may be null, in which case the buttons only close the dialog.
 */
package club.daltelio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogHelper {


    public interface DialogCallback {

        void onPositive();

        void onNegative();
    }

    public static void showDialog(Activity activity, String content, String positiveTxt, String negativeTxt, final DialogCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(content);
        // With cancelling disabled, back presses and outside taps leave the dialog open, so the
        // user must press one of the two buttons to close it.
        builder.setCancelable(false);
        builder.setPositiveButton(positiveTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onPositive();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative path dismisses before calling back, which is the opposite order to
                // the positive button.
                dialog.dismiss();
                if (callback != null) {
                    callback.onNegative();
                }
            }
        });
        builder.show();
    }
}
