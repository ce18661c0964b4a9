/*
 * Each loadContacts call starts its own thread and queries the phone-number rows of the contacts
 * provider. It then posts either the full list or the error message back through a main-looper
 * Handler.
 */
package club.daltelio.baselibrary.utils;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;

import club.daltelio.baselibrary.model.MyContacts;

/**
 * Reads the device's address book (READ_CONTACTS must be granted) off the main thread and hands
 * the name/number pairs to the listener on the main thread.
 */
public class ContactUtils {

    public interface IContactsListener {
        void onContactsLoaded(ArrayList<MyContacts> contacts);

        void onError(String error);
    }

    public static void loadContacts(IContactsListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<MyContacts> contacts = new ArrayList<>();
            // Only these two columns are requested, so getString(0) is the display name and
            // getString(1) is the number.
            String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            try (Cursor cursor = Utils.getApp().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null, null)) {
                // A contact with several numbers yields one entry per number; a null cursor ends
                // the loop and delivers an empty list.
                while (cursor != null && cursor.moveToNext()) {
                    contacts.add(new MyContacts(cursor.getString(0), cursor.getString(1)));
                }
                main.post(() -> listener.onContactsLoaded(contacts));
            } catch (Exception e) {
                // A missing permission or a provider failure arrives here; the message passed on
                // may be null.
                main.post(() -> listener.onError(e.getMessage()));
            }
        }).start();
    }
}
