package com.didichuxing.doraemonkit.kit;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for DoraemonKit's kit base class (the debug tool panel library is not served here): a kit
 * names itself, shows an icon, and opens its tool when clicked.
 */
public abstract class AbstractKit {

    public abstract int getName();

    public abstract int getIcon();

    public abstract boolean onClickWithReturn(Activity activity);

    public abstract void onAppInit(Context context);
}
