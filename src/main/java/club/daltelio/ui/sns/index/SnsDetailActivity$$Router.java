/*
 * Copies router arguments from a Bundle into a SnsDetailActivity, putting the "intent_data" entry
 * into note and "note_id" into noteId. Each key is handled on its own. A missing key leaves that
 * field as it was. A value of the wrong type is caught and logged instead of failing the bind.
 */
package club.daltelio.ui.sns.index;

import android.os.Bundle;

import club.daltelio.baselibrary.router.RouterManager;
import club.daltelio.router.IRouter;
import club.daltelio.ui.sns.index.model.SnsNote;

public final class SnsDetailActivity$$Router<T extends SnsDetailActivity> implements IRouter<T> {
    @Override
    public final void bind(T target, Bundle container) {
        if (container != null) {
            // containsKey is checked instead of the value, so an entry stored as null still
            // overwrites the field with null.
            if (container.containsKey("intent_data")) {
                try {
                    Object obj = container.get("intent_data");
                    RouterManager.castTo(obj);
                    // A ClassCastException here is caught below and leaves note unchanged.
                    target.note = (SnsNote) obj;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (container.containsKey("note_id")) {
                try {
                    Object obj = container.get("note_id");
                    RouterManager.castTo(obj);
                    target.noteId = (String) obj;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


}
