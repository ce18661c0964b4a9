/*
 * Copies the route bundle into an AlbumActivity. The keys limit, max_width, compress and max_kb go
 * to limit, maxWidth, compress and maxKb. A null bundle or a missing key leaves the field at its
 * default, and each key has its own try/catch, so one bad value is printed and skipped without
 * stopping the rest.
 */
package club.daltelio.ui.album;

import android.os.Bundle;

import club.daltelio.baselibrary.router.RouterManager;
import club.daltelio.router.IRouter;

public final class AlbumActivity$$Router<T extends AlbumActivity> implements IRouter<T> {
  @Override
  public final void bind(T target, Bundle bundle) {
    if (bundle == null) {
      return;
    }
    Object value;
    if (bundle.containsKey("limit")) {
      try {
        value = bundle.get("limit");
        RouterManager.castTo(value);
        // Casting the Object to int unboxes an Integer, so any other type throws
        // ClassCastException and null throws NullPointerException; both are caught.
        target.limit = (int) value;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (bundle.containsKey("max_width")) {
      try {
        value = bundle.get("max_width");
        RouterManager.castTo(value);
        target.maxWidth = (int) value;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (bundle.containsKey("compress")) {
      try {
        value = bundle.get("compress");
        RouterManager.castTo(value);
        // Unlike the int fields, a null value is stored here as null.
        target.compress = (java.lang.Integer) value;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (bundle.containsKey("max_kb")) {
      try {
        value = bundle.get("max_kb");
        RouterManager.castTo(value);
        target.maxKb = (java.lang.Integer) value;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
