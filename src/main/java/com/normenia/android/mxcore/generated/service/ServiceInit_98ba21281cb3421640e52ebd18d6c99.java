/*
 * Puts four classes into ServiceLoader under the same interface, IYYJSBFuncInterceptor. Each is
 * keyed by its own simple class name and given the flag false. They are added in this order:
 * AddEventHandler, RegisterPageId, SelectCountryHandler, OpenUrl.
 */
package com.normenia.android.mxcore.generated.service;

import com.normenia.android.mxcore.mod.service.ServiceLoader;

public class ServiceInit_98ba21281cb3421640e52ebd18d6c99 {
    
    public static void init() {
        ServiceLoader.put(com.yy.android.webapp.jsbridge.funcintercept.IYYJSBFuncInterceptor.class, "YYWebAppFunc_AddEventHandler", club.daltelio.ui.webox.jsapi.YYWebAppFunc_AddEventHandler.class, false);
        ServiceLoader.put(com.yy.android.webapp.jsbridge.funcintercept.IYYJSBFuncInterceptor.class, "YYWebAppFunc_RegisterPageId", club.daltelio.ui.webox.jsapi.YYWebAppFunc_RegisterPageId.class, false);
        ServiceLoader.put(com.yy.android.webapp.jsbridge.funcintercept.IYYJSBFuncInterceptor.class, "YYWebAppFunc_SelectCountryHandler", club.daltelio.ui.webox.jsapi.YYWebAppFunc_SelectCountryHandler.class, false);
        ServiceLoader.put(com.yy.android.webapp.jsbridge.funcintercept.IYYJSBFuncInterceptor.class, "YYWebAppFunc_OpenUrl", club.daltelio.ui.webox.jsapi.YYWebAppFunc_OpenUrl.class, false);
    }
}
