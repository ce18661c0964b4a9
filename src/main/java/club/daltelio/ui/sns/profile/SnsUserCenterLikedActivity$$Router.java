/*
 * Copies the "uid" extra from a launch Bundle into the activity's uid field. A null bundle or a
 * missing key leaves the field unchanged, and a failed cast is printed and ignored.
 */
package club.daltelio.ui.sns.profile;

import android.os.Bundle;

import club.daltelio.baselibrary.router.RouterManager;
import club.daltelio.router.IRouter;

public final class SnsUserCenterLikedActivity$$Router<T extends SnsUserCenterLikedActivity> implements IRouter<T> {
    @Override
    public final void bind(T target, Bundle b) {
        if (b != null) {
            if (b.containsKey("uid")) {
                try {
                    Object obj = b.get("uid");
                    RouterManager.castTo(obj);
                    target.uid = (long)obj;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
