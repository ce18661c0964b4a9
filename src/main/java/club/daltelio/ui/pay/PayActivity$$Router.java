/*
 * Copies the "order_name" and "url" extras from a launch Bundle into a PayActivity's orderName and
 * currentUrl fields. A null bundle binds nothing.
 */
package club.daltelio.ui.pay;

import android.os.Bundle;

import club.daltelio.baselibrary.router.RouterManager;
import club.daltelio.router.IRouter;

public final class PayActivity$$Router<T extends PayActivity> implements IRouter<T> {
  @Override
  public final void bind(T managedClass, Bundle bundle) {
      if (bundle != null) {
          // Each key is bound on its own: an absent key leaves the field unchanged, and a failing
          // read or cast is caught and printed, so one bad extra doesn't stop the other from
          // binding.
          if (bundle.containsKey("order_name")) {
           Object isAutoWiredObj = null;
           try {
            isAutoWiredObj = (Object) bundle.get("order_name");
            RouterManager.castTo(isAutoWiredObj);
            managedClass.orderName = (java.lang.String) isAutoWiredObj;
         } catch (Exception ex) {
          ex.printStackTrace();
         }
          }
          if (bundle.containsKey("url")) {
           Object isAutoWiredObj = null;
           try {
            isAutoWiredObj = (Object) bundle.get("url");
            RouterManager.castTo(isAutoWiredObj);
            managedClass.currentUrl = (java.lang.String) isAutoWiredObj;
         } catch (Exception ex) {
          ex.printStackTrace();
         }
          }
      }
  }
}
