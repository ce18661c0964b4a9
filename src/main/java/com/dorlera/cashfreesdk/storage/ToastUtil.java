/*
 * Shows the given message as a short-duration Android toast in the supplied context.
 */
package com.dorlera.cashfreesdk.storage;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }

}
