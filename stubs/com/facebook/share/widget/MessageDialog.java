/*
 * MessageDialog.canShow here is ShareDialog's and checks the Facebook app; the SDK's
 * MessageDialog.canShow checks for Messenger.
 */
package com.facebook.share.widget;

import android.app.Activity;

/** Stand-in for Facebook Messenger's share dialog: as ShareDialog, to the Messenger app. */
public class MessageDialog extends ShareDialog {
    static final String MESSENGER_APP = "com.facebook.orca";

    public MessageDialog(Activity activity) {
        super(activity, MESSENGER_APP, REQUEST_CODE + 1);
    }
}
