/*
 * Puts RegexAnnotationInit_17df0d8c364312dca9a3382a8a099eca into ServiceLoader under
 * IRegexAnnotationInit, keyed by its fully qualified name, with the flag false.
 */
package com.normenia.android.mxcore.generated.service;

import com.normenia.android.mxcore.mod.service.ServiceLoader;

public class ServiceInit_f0ed1ec036967651ba40d642537a231 {
    
    public static void init() {
        ServiceLoader.put(com.normenia.android.mxcore.urd.regex.IRegexAnnotationInit.class, "com.normenia.android.mxcore.generated.RegexAnnotationInit_17df0d8c364312dca9a3382a8a099eca", com.normenia.android.mxcore.generated.RegexAnnotationInit_17df0d8c364312dca9a3382a8a099eca.class, false);
    }
}
