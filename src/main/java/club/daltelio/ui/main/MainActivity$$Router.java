/*
 * Copies the select_tab extra of a routing Bundle into the activity's initialTab field. A missing
 * Bundle or key leaves the field unchanged. A value that fails the String cast is logged and
 * skipped.
 */
package club.daltelio.ui.main;

import android.os.Bundle;

import club.daltelio.baselibrary.router.RouterManager;
import club.daltelio.router.IRouter;

/**
 * ----------自动生成的代码，不要修改----------
 */
public final class MainActivity$$Router<T extends MainActivity> implements IRouter<T> {
	@Override
	public final void bind(T host, Bundle intent) {
		if (intent !=null ){
			if (intent.containsKey("select_tab")){
				try {
					Object obj = intent.get("select_tab");
					RouterManager.castTo(obj);
					host.initialTab = (java.lang.String)obj;
				} catch ( Exception e ){
					e.printStackTrace();
				}
			}
		}
	}
}
