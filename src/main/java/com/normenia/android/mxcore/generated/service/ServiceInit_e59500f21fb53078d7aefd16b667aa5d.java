/*
 * Puts RegexAnnotationInit_eb055776bb2bc683b3f068e03fad7442 into ServiceLoader under
 * IRegexAnnotationInit, keyed by its fully qualified name, with the flag false.
 */
package com.normenia.android.mxcore.generated.service;

import com.normenia.android.mxcore.mod.service.ServiceLoader;

public class ServiceInit_e59500f21fb53078d7aefd16b667aa5d {
    
    public static void init() {
        ServiceLoader.put(com.normenia.android.mxcore.urd.regex.IRegexAnnotationInit.class, "com.normenia.android.mxcore.generated.RegexAnnotationInit_eb055776bb2bc683b3f068e03fad7442", com.normenia.android.mxcore.generated.RegexAnnotationInit_eb055776bb2bc683b3f068e03fad7442.class, false);
    }
}
