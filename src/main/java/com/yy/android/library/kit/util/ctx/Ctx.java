package com.yy.android.library.kit.util.ctx;

import android.content.Context;

import com.yy.android.library.kit.util.applifecycle.AppContext;

/**
 * Short hand for the application context.
 */
public class Ctx {
    public static Context get() {
        return AppContext.getContext();
    }
}
