/*
 * Puts one entry into ServiceLoader: interface IYYJSBBaseFuncInterceptor, key
 * MXWebAppBaseFunc_PushPopHandler, class YYWebAppBaseFunc_PushPopHandler, flag false.
 */
package com.normenia.android.mxcore.generated.service;

import com.normenia.android.mxcore.mod.service.ServiceLoader;

public class ServiceInit_28cf723129ff17cf8b97dd27e2861f2f {
    
    public static void init() {
        ServiceLoader.put(com.yy.android.webapp.jsbridge.basefunchandler.IYYJSBBaseFuncInterceptor.class, "MXWebAppBaseFunc_PushPopHandler", com.yy.android.webapp.jsbridge.basefunchandler.YYWebAppBaseFunc_PushPopHandler.class, false);
    }
}
